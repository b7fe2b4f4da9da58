/*
 * Turns a rule-engine condition into a String for `BREngine`. One overload dispatches on the
 * condition's own type and the other on `baseType`, with a raw object carrying the input. Literals
 * come back unchanged and constant names are looked up in `BREngine`. Profile fields are found by
 * name in `ProfileManager`, and event fields by key in the `eventData` map passed along with the
 * call. A found non-null value is turned into text with `String.valueOf`, and anything missing or
 * unhandled yields null.
 */
package com.ixnotec.chat.BR.evaluators;

import android.util.Log;

import com.ixnotec.chat.BR.BREngine;
import com.ixnotec.chat.BR.BRPojo.AbstractCondition;
import com.ixnotec.profile.ProfileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class StringsEvaluator implements Evaluator<String> {
    /**
     * Static and filled once at class load; `getSupportedTags` hands back this same set to every
     * caller.
     */
    private static Set<String> supportedTags = new HashSet<String>();

    static {
        supportedTags.add("visitor-profile");
        supportedTags.add("visitor-profile-field");
        supportedTags.add("visitor-profile-custom-variable");
        supportedTags.add("string-replace");
        supportedTags.add("as-string");
        supportedTags.add("regexp");
        supportedTags.add("string");
        supportedTags.add("string-concat");
        supportedTags.add("string-constant-ref");
        supportedTags.add("device-type");
        supportedTags.add("event-data");
    }

    @Override
    public String evaluate(AbstractCondition ac, String baseType, HashMap<String, Object> eventData)
    {
        String returnObj = null;

        String type = ac.getType();
        if(type.equals("string")){
            // The literal is returned as stored, which may itself be null.
            returnObj = ac.getValue();
        } else if(type.equals("string-constant-ref")){
            // The constant's name is the value of the first child condition, so at least one child
            // is required.
            returnObj = BREngine.getInstance().getConstant(((AbstractCondition)ac.getConditions().get(0)).getValue());
        }else if(type.equals("visitor-profile-field")){
                Object profileField = ProfileManager.getInstance().getProfileField(ac.getValue());
                // Checking for null first keeps a missing field as null, since
                // `String.valueOf(null)` on an Object would give the text "null".
                if(profileField != null) {
                    returnObj = String.valueOf(profileField);
                }
        } else if(type.equals("event-data")){
            // A null map and a missing key both give null; a present value such as Integer 4
            // becomes "4".
            if(eventData != null){
                Object fieldValue = eventData.get(ac.getValue());
                if(fieldValue != null){
                    returnObj = String.valueOf(fieldValue);
                }
            }
        } else {
            // Any other type is logged at debug level, and the method returns null for it.
            Log.d("Nuance BREngine", "Condition of type " + type + " not supported yet.");
        }

        return returnObj;
    }

    @Override
    public String evaluate(Object object, String baseType, HashMap<String, Object> eventData) {
        String returnObj = null;
        if(baseType.equals("string")){
            // The object is the literal string itself.
            returnObj = (String)object;
        }else if(baseType.equals("string-constant-ref")){
            AbstractCondition ac = (AbstractCondition) ((ArrayList) object).get(0);
            returnObj = BREngine.getInstance().getConstant(ac.getValue());
        }else if(baseType.equals("visitor-profile-field")){
            // Here the object is the profile field name, so it must be a String.
            Object profileField = ProfileManager.getInstance().getProfileField((String)object);
            if(profileField != null) {
                returnObj = String.valueOf(profileField);
            }
        }else if(baseType.equals("event-data")){
            if(eventData != null){
                // The object is used directly as the map key, so it must equal one of the stored
                // keys.
                Object fieldValue = eventData.get(object);
                if(fieldValue != null){
                    returnObj = String.valueOf(fieldValue);
                }
            }
        }

        // An unhandled baseType returns null without logging, unlike the condition overload.
        return returnObj;
    }

    @Override
    public Set<String> getSupportedTags() {
        return supportedTags;
    }
}
