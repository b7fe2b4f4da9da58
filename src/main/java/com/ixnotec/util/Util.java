/*
 * Offers static helpers for email checks, a device label built from Build fields, hiding the soft
 * keyboard, trimming trailing newlines and building a post-chat survey URL. The URL helper reads
 * message properties from a GetMessageResponse and site, group, business unit, engagement and
 * customer ids from the NuanMessaging singleton.
 */
package com.ixnotec.util;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.Responses.GetMessageResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class used across the package
 */
public final class Util {

    public static boolean validateEmailAddress(String emailId) {
        if (emailId == null) return false;
        final String EMAIL_ADDRESS_PATTERN =
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern p = Pattern.compile(EMAIL_ADDRESS_PATTERN, Pattern.CASE_INSENSITIVE);

        Matcher matcher = p.matcher(emailId);
        return matcher.matches();
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL.replace(" ", "_");
        // Only model spaces become underscores; with manufacturer "abc" and model "Z 2" the result
        // is "Abc_Z_2", while model "abc Z2" starts with "abc" and yields "Abc_Z2".
        if (model.startsWith(manufacturer))
            return capitalize(model);
        else
            return capitalize(manufacturer) + "_" + model;
    }


    private static String capitalize(String s) {
        // An empty string throws StringIndexOutOfBoundsException here.
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static void hideKeyboard(View currentFocus, Context context) {
        if (currentFocus != null)
            currentFocus.clearFocus();
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token, so the keyboard is left as it is.
        if (currentFocus != null)
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    public static CharSequence removeHtmlBottomPadding(@Nullable CharSequence text){
        CharSequence trimmedText;

        if (text == null){
            trimmedText = null;
        } else {
            trimmedText = text;

            // Only '\n' is stripped, not spaces or '\r'; "Hi\n\n" becomes "Hi" and a text of only
            // newlines becomes empty.
            while (trimmedText.length() > 0 &&
                    trimmedText.charAt(trimmedText.length() -1) == '\n') {
                trimmedText = trimmedText.subSequence(0, trimmedText.length() -1);
            }
        }

        return trimmedText;
    }

    public static String getPushFormUrl(GetMessageResponse response){
        String postChatUrl = null;
        String nurlId = (String)response.getProperty("script.id");
        if(!TextUtils.isEmpty(nurlId))
        {
            String formText = (String) response.getProperty("messageText");
            // Takes the first marker only; if no closing quote follows it, indexOf returns -1 and
            // substring throws.
            int startIndex = formText.indexOf("data-automaton-id=\"");
            if (startIndex != -1) {

                String automationId = formText.substring(startIndex + "data-automaton-id=\"".length(),
                        formText.indexOf("\"", startIndex + "data-automaton-id=\"".length()));

                String agentGroupID = NuanMessaging.getInstance().getGroupID();
                String businessUnitID = NuanMessaging.getInstance().getBusinessUnitID();

                if (automationId != null && agentGroupID != null && businessUnitID != null) {
                    StringBuilder formURL = new StringBuilder(NuanMessaging.getInstance().getTagServerURL());
                    formURL.append("/tagserver/surveys/launchNativePostChatSurvey?")
                            .append("siteID=").append(NuanMessaging.getInstance().getSiteID())
                            .append("&surveyID=")
                            .append(automationId)
                            .append("&businessUnitID=")
                            .append(businessUnitID)
                            .append("&agentGroupID=")
                            .append(agentGroupID)
                            .append("&engagementID=")
                            .append(NuanMessaging.getInstance().getEngagementID())
                            .append("&customerID=")
                            .append(NuanMessaging.getInstance().getCustomerID());
                    postChatUrl = formURL.toString();
                }
            }
        }
        // Stays null when script.id is empty, the marker is missing, or the group or business unit
        // id is null.
        return postChatUrl;

        };

}
