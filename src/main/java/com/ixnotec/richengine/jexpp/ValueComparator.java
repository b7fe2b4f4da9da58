/*
 * Compares two expression operands after resolving each through ValueMapper. EQUAL and NEQUAL use
 * text equality, the four relational operators use integer ordering, and any other operator gives
 * false.
 */
package com.ixnotec.richengine.jexpp;

import com.ixnotec.richengine.RenderingEngine;
import com.fathzer.soft.javaluator.Operator;

public class ValueComparator {
    /**
     * Do comparison EQUAL, NEQUAL, GT, LT, GTE, LTE
     */
    public static boolean evaluateExpression(Operator comparator, String op1, String
            op2, RenderingEngine renderingEngine) {
        op1 = ValueMapper.getValue(op1, renderingEngine).trim();
        // Only the second operand has its double quotes removed, so a literal written as "yes"
        // compares equal to a resolved value yes.
        op2 = ValueMapper.getValue(op2, renderingEngine).trim().replace("\"", "");

        if (comparator == LogicalExpressionEvaluator.EQUAL) {
            return op1.equals(op2);
        } else if (comparator == LogicalExpressionEvaluator.NEQUAL) {
            return !op1.equals(op2);
        } else if (comparator == LogicalExpressionEvaluator.GT
                || comparator == LogicalExpressionEvaluator.GTE
                || comparator == LogicalExpressionEvaluator.LT
                || comparator == LogicalExpressionEvaluator.LTE) {
            return compareStringNumbers(op1, op2, comparator);
        }
        return false;
    }

    /**
     * Both texts must parse as int, so 10 GT 9 is true, which text ordering would get wrong. A
     * decimal such as 1.5, an empty string or a value beyond the int range throws
     * NumberFormatException, and the method then returns false for every operator.
     */
    private static boolean compareStringNumbers(String num1, String num2, Operator operator) {
        boolean result = false;
        try {
            int n1 = Integer.parseInt(num1);
            int n2 = Integer.parseInt(num2);
            if(operator == LogicalExpressionEvaluator.GT) {
                result = n1 > n2;
            } else if(operator == LogicalExpressionEvaluator.GTE) {
                result = n1 >= n2;
            } else if(operator == LogicalExpressionEvaluator.LT) {
                result = n1 < n2;
            } else if(operator == LogicalExpressionEvaluator.LTE) {
                result = n1 <= n2;
            }
        } catch (NumberFormatException numberFormatException) {
            //Cant do number comparison
        }
        return result;
    }
}
