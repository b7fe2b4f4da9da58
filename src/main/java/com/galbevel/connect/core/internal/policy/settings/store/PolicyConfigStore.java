package com.galbevel.connect.core.internal.policy.settings.store;

import android.content.Context;
import android.text.TextUtils;

import com.galbevel.connect.core.internal.appinfo.EnvironmentResolver;
import com.galbevel.connect.core.internal.crypto.KeyValueStore;
import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.internal.policy.json.JsonUtils;

import java.util.Iterator;

import org.json.JSONObject;

public final class PolicyConfigStore {

    private Context appContext;

    private String deviceId="";

    private String firstValue="";
    private String secondValue="";
    private String thirdValue="";
    private String fourthValue="";

    public PolicyConfigStore(Context context) {
        super();
        appContext = context;
        JSONObject policyInfo = JsonUtils.toJsonObject(StringUtils.nullToEmpty((String) KeyValueStore.getString(decrypt(29, '\000', 6).intern())));
        if (policyInfo != null) {
            parseFields(policyInfo);
        }
    }

    /**
     * @return the deviceId
     */
    public String getDeviceId() {
        if (!StringUtils.isNotEmpty(deviceId))
            deviceId = EnvironmentResolver.lookupValue(EnvironmentResolver.getServerName());
        return deviceId;
    }



    /**
     * @return the firstValue
     */
    public String getFirstValue() {
        if (!StringUtils.isNotEmpty(firstValue)) {
            firstValue = decrypt(0, '\uf766', 4).intern();
        }
        return firstValue;
    }


    /**
     * @return the secondValue
     */
    public String getSecondValue() {
        if (!StringUtils.isNotEmpty(secondValue)) {
            secondValue = decrypt(4, '\000', 4).intern();
        }
        return secondValue;
    }

    /**
     * @return the thirdValue
     */
    public String getThirdValue() {
        if (!StringUtils.isNotEmpty(thirdValue)) {
            thirdValue = decrypt(8, '\uc7c5', 4).intern();
        }
        return thirdValue;
    }


    /**
     * @return the fourthValue
     */
    public String getFourthValue() {
        if (!StringUtils.isNotEmpty(fourthValue)) {
            fourthValue = decrypt(12, '\u57b0', 4).intern();
        }
        return fourthValue;
    }

    /**
     * Clears the cached values, then loads and persists the given policy.
     */
    public void update(JSONObject policyInfo) {
        clear();
        if (policyInfo != null) {
            parseFields(policyInfo);
            KeyValueStore.putString(decrypt(29, '\000', 6).intern(), policyInfo.toString());
        }
    }

    private void parseFields(JSONObject policyInfo) {
        for (Iterator<String> e = policyInfo.keys(); e.hasNext();) {
            String possibleFieldName = e.next();
            if(TextUtils.isEmpty(possibleFieldName))
                continue;
            assignField(JsonUtils.getString(policyInfo, possibleFieldName), possibleFieldName);
        }
    }

    private void assignField(String fieldValue, String possibleFieldName) {
        if (possibleFieldName.equalsIgnoreCase(decrypt(16, '\u8141', 2).intern())) {
            deviceId = fieldValue;
        }
        else if (possibleFieldName.equalsIgnoreCase(decrypt(18, '\uef7e', 3).intern())) {
            firstValue = fieldValue;
        }
        else if (possibleFieldName.equalsIgnoreCase(decrypt(21, '\u287f', 3).intern())) {
            secondValue = fieldValue;
        }
        else if (possibleFieldName.equalsIgnoreCase(decrypt(24, '\ucfde', 2).intern())) {
            thirdValue = fieldValue;
        }
        else if (possibleFieldName.equalsIgnoreCase(decrypt(26, '\000', 3).intern())) {
            fourthValue = fieldValue;
        }
    }

    /**
     * Resets all cached values and removes the persisted policy.
     */
    public void clear() {
        deviceId = "";
        firstValue = "";
        secondValue = "";
        thirdValue = "";
        fourthValue = "";
        KeyValueStore.remove(decrypt(29, '\000', 6).intern());
    }

    public String formatEndpoint(boolean isSecure, String context) {
        String prefix = "";
        if (context.equalsIgnoreCase(decrypt(65, '\u764d', 9).intern())) {
            prefix = isSecure?decrypt(74, '\000', 6).intern():decrypt(80, '\000', 5).intern();
        }
        else if (context.equalsIgnoreCase(decrypt(35, '\ua417', 4).intern())) {
            prefix = isSecure?decrypt(85, '\u8256', 8).intern():decrypt(93, '\u9bd2', 7).intern();
        }
        else {
            prefix = isSecure?decrypt(100, '\u1d1e', 6).intern():decrypt(106, '\000', 6).intern();
        }

        String server = "";
        switch (context.equalsIgnoreCase(decrypt(35, '\ua417', 4).intern())?1:0) {
            default:
                server = EnvironmentResolver.lookupDomain(EnvironmentResolver.getServerName());
                break;
            case 0:
                server = getDeviceId();
                break;
        }
        //Endpoint
        String endpoint = "";
        if (context.equalsIgnoreCase(decrypt(35, '\ua417', 4).intern())){

            String pathValue = decrypt(39, '\000', 6).intern();
            endpoint = String.format(pathValue, prefix, server, decrypt(45, '\u28a9', 13).intern());
        }
        else  {
            String path = "";
            switch (context.equalsIgnoreCase(decrypt(65, '\u764d', 9).intern())?0:1) {
                case 1:
                    if (context.equalsIgnoreCase(decrypt(35, '\ua417', 4).intern())) {
                        path = "";
                        break;
                    }
                    if (isSecure) {
                        if (!StringUtils.isNotEmpty(secondValue))
                            secondValue = decrypt(4, '\000', 4).intern();
                        path =  secondValue;
                        break;
                    }
                    else {
                        if (!StringUtils.isNotEmpty(firstValue)) {
                            firstValue = decrypt(0, '\uf766', 4).intern();
                        }
                        path =  firstValue;
                        break;
                    }
                default:
                    switch (isSecure ? 0 : 1) {
                        case 0:
                            if (!StringUtils.isNotEmpty(fourthValue))
                                fourthValue = decrypt(12, '\u57b0', 4).intern();
                            path =  fourthValue;
                            break;
                        default:
                            if (!StringUtils.isNotEmpty(thirdValue)) {
                                thirdValue = decrypt(8, '\uc7c5', 4).intern();
                            }
                            path =  thirdValue;
                            break;
                    }
                    break;
            }

            String formatStr = decrypt(58, '\u6e36', 7).intern();
            endpoint = String.format(formatStr, prefix, server, path);
        }
        return endpoint;
    }

    private static int flowCounter = 0;
    private static int flowState = 1;
    private static char[] encodedChars = {};
    private static long xorKey = -5104949686809607363L;

    private static String decrypt(int offset, char key, int length) {
        int next = flowState + 111;
        flowCounter = next % 128;
        char[] chars = new char[length];
        int index = 0;
        while (true) {
            if (index >= length) {
                return new String(chars);
            }
            int step = flowState + 1;
            flowCounter = step % 128;
            chars[index] = (char) ((key ^ (((long) index) * xorKey)) ^ encodedChars[offset + index]);
            index++;
        }
    }
}
