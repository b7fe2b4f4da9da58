/*
 * Compares two operand tokens after each is resolved through ValueMapper and trimmed. Equality
 * operators compare the two strings exactly. Ordering operators parse both sides as ints, and the
 * comparison is false if either side cannot be parsed. Any other operator yields false.
 */
package com.ixnotec.guide.jexpp;

import com.fathzer.soft.javaluator.Operator;

public class ValueComparator {

    public static boolean evaluateExpression(Operator operator, String term, String compareWith){
        // ref to string
        boolean bReturn = false;
        String refVal = ValueMapper.getValue(term).trim();
        String compareVal = ValueMapper.getValue(compareWith).trim();
        // Only the right operand loses its double quotes, so "\"yes\"" on the right becomes yes,
        // while a quoted left value keeps its quotes and will not be equal.
        compareVal = compareVal.replace("\"", "");

        // simple logic for string compare
        if(operator == LogicalExpressionEvaluator.EQUAL) {
            bReturn = refVal.equals(compareVal);
        }else if(operator == LogicalExpressionEvaluator.NEQUAL){
            if (!refVal.equals(compareVal)){
                bReturn = true;
            }
        } else if(operator == LogicalExpressionEvaluator.GT || operator == LogicalExpressionEvaluator.GTE || operator == LogicalExpressionEvaluator.LT || operator == LogicalExpressionEvaluator.LTE){
            // Compared as numbers, so "10" GT "9" is true even though "10" sorts before "9" as a
            // string.
            bReturn = compareStringNumbers(refVal, compareVal, operator);
        }
        return bReturn;
    }
    private static boolean compareStringNumbers(String s1, String s2, Operator operator) {
        boolean bReturn = false;
        try{
            // Decimals such as "2.5", empty strings and values outside int range throw here and
            // fall through to false.
            int n1 = Integer.parseInt(s1);
            int n2 = Integer.parseInt(s2);
            if(operator == LogicalExpressionEvaluator.GT){
                // n1 > n2
                bReturn = !(n1 <= n2);
            }else if(operator == LogicalExpressionEvaluator.GTE){
                // n1 >= n2
                bReturn = !(n1 < n2);
            }else if(operator == LogicalExpressionEvaluator.LT){
                // n1 < n2
                bReturn = !(n1 >= n2);
            }else if(operator == LogicalExpressionEvaluator.LTE){
                // n1 <= n2
                bReturn = !(n1 > n2);
            }else {
                // wrong operator
            }
        } catch (NumberFormatException n){
            // n1 or n2 is not a number.
        }
        return bReturn;
    }
}
