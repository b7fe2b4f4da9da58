/*
 * Turns a rule-engine condition into a Number, using one of two `evaluate` overloads. One overload
 * reads an `AbstractCondition` and branches on its own type. The other reads a raw object whose
 * meaning is set by `baseType`: a String for "number", or an ArrayList whose first element is a
 * condition for the other handled types. A literal or a named `BREngine` constant is parsed as a
 * double. "as-number" evaluates its child with the evaluator that `EvaluatorFactory` picks, and
 * "visit-count" reads the visitor profile. A parse failure gives null, and so does a type with no
 * branch.
 */
package com.ixnotec.chat.BR.evaluators;

import com.ixnotec.chat.BR.BREngine;
import com.ixnotec.chat.BR.BRPojo.AbstractCondition;
import com.ixnotec.profile.ProfileManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class NumbersEvaluator implements Evaluator<Number> {
    /**
     * Shared by every instance; the static block fills it once when the class loads, and
     * `getSupportedTags` returns this same set.
     */
    private static Set<String> supportedTags = new HashSet<String>();

    static {
        supportedTags.add("number");
        supportedTags.add("random-int");
        supportedTags.add("date-diff");
        supportedTags.add("arithmetic-operation");
        supportedTags.add("math-op");
        supportedTags.add("as-number");
        supportedTags.add("site-id");
        supportedTags.add("number-constant-ref");
        supportedTags.add("visit-count");

        }
    @Override
    public Number evaluate(AbstractCondition ac, String baseType, HashMap<String, Object> eventData)
    {
        Object returnObj = null;
        String type = ac.getType();
        NumberFormat.getInstance();
        try {
            // The condition's value text is parsed directly, so "3" gives 3.0; text such as "abc"
            // throws NumberFormatException, which is caught below and leaves the result null.
            if(type.equals("number")){
                   returnObj = Double.parseDouble(ac.getValue());
            } else if(type.equals("number-constant-ref")){
                    // The first child condition's value is the constant's name, so this needs at
                    // least one child; the string `BREngine` stores under that name is parsed like
                    // a literal.
                    returnObj = Double.parseDouble(BREngine.getInstance().getConstant(((AbstractCondition)ac.getConditions().get(0)).getValue()));

                   } else if(type.equals("as-number")){
                    AbstractCondition item = (AbstractCondition) ac.getConditions().get(0);
                    // The child runs with an empty baseType, so its evaluator dispatches on the
                    // child's own type; an Integer 5 becomes "5" and then 5.0, and a null child
                    // result stays null.
                    Object number = EvaluatorFactory.getEvaluator(item.getType()).evaluate(item, "", eventData);
                    returnObj = (number != null) ? Double.parseDouble(String.valueOf(number)) : null;
            }else if(type.equals("visit-count")){
                // The stored value is returned with its own Number subtype and is not parsed, so
                // no NumberFormatException can come from this branch.
                Object profileField = ProfileManager.getInstance().getProfileField("visitcount");
                if(profileField != null)
                    returnObj = (Number)profileField;

                }

        } catch (NumberFormatException e){
            // Pass down null
        }
        // At this point returnObj holds a Double, the profile's Number or null.
        return (Number) returnObj;
    }

    @Override
    public Number evaluate(Object object, String baseType, HashMap<String, Object> eventData) {

        Object returnObj = null;
        try {
            if(baseType.equals("number")){
                // In this overload a "number" object must be the literal String itself; a
                // non-String would fail the cast.
                returnObj = Double.parseDouble((String)object);
            }else if(baseType.equals("number-constant-ref")){
                // The object must be an ArrayList whose first element is the condition naming the
                // constant.
                AbstractCondition ac = (AbstractCondition) ((ArrayList) object).get(0);
                returnObj = Double.parseDouble(BREngine.getInstance().getConstant(ac.getValue()));
            } else if(baseType.equals("as-number")) {
                AbstractCondition ac = (AbstractCondition) ((ArrayList)object).get(0);
                Object number = EvaluatorFactory.getEvaluator(ac.getType()).evaluate(ac, "", eventData);
                // As in the condition overload, the child result is converted with String.valueOf
                // before parsing.
                returnObj = (number != null) ? Double.parseDouble(String.valueOf(number)) : null;
            }else if(baseType.equals("visit-count")){
                // Behaves the same as the condition overload: the profile field is returned
                // unparsed, or null when absent.
                Object profileField = ProfileManager.getInstance().getProfileField("visitcount");
                if(profileField != null){
                    returnObj = (Number)profileField;
                    }
            }
        } catch (NumberFormatException e){
            // Pass down null
        }
        return (Number)returnObj;
    }
    @Override
    public Set<String> getSupportedTags() {
        return supportedTags;
    }
}
