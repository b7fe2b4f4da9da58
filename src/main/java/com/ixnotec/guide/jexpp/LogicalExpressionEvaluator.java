/*
 * Evaluates condition strings with the javaluator library, where every operand and result is text
 * such as "true" or "false". ! binds tightest, then comparisons, then &&, then ||, so "a == b ||
 * c" groups as "(a == b) || c". Comparisons go to ValueComparator and functions to
 * FunctionEvaluator. Each operator or function result is appended to the List<String> passed as
 * evaluation context, giving a trace of the steps; the context must be such a list, or the cast
 * fails.
 */
package com.ixnotec.guide.jexpp;

import com.fathzer.soft.javaluator.AbstractEvaluator;
import com.fathzer.soft.javaluator.BracketPair;
import com.fathzer.soft.javaluator.Function;
import com.fathzer.soft.javaluator.Operator;
import com.fathzer.soft.javaluator.Parameters;

import java.util.Iterator;
import java.util.List;

/**
 * Evaluates the guide's conditions to "true" or "false": comparisons of values or #references
 * (ValueComparator), isEmpty / regexMatch / boolean (FunctionEvaluator), joined by !, && and ||
 * with parentheses. Each step is added to the sequence list given as context.
 */
public class LogicalExpressionEvaluator extends AbstractEvaluator<String> {

    public static final Operator NEGATE = new Operator("!", 1, Operator.Associativity.RIGHT, 5);
    public static final Operator EQUAL = new Operator("==", 2, Operator.Associativity.LEFT, 4);
    public static final Operator NEQUAL = new Operator("!=", 2, Operator.Associativity.LEFT, 4);
    public static final Operator GT = new Operator(">", 2, Operator.Associativity.LEFT, 4);
    public static final Operator GTE = new Operator(">=", 2, Operator.Associativity.LEFT, 4);
    public static final Operator LT = new Operator("<", 2, Operator.Associativity.LEFT, 4);
    public static final Operator LTE = new Operator("<=", 2, Operator.Associativity.LEFT, 4);
    public static final Operator AND = new Operator("&&", 2, Operator.Associativity.LEFT, 2);
    public static final Operator OR = new Operator("||", 2, Operator.Associativity.LEFT, 1);

    public static final Function IS_EMPTY = new Function("isEmpty", 1);
    public static final Function REGEX_MATCH = new Function("regexMatch", 2);
    public static final Function BOOLEAN = new Function("boolean", 1);

    /**
     * Shared by all instances and filled once in the static block below.
     */
    private static final Parameters PARAMETERS = new Parameters();

    static {
        for (Operator operator : new Operator[]{NEGATE, EQUAL, NEQUAL, GT, GTE, LT, LTE, AND, OR}) {
            PARAMETERS.add(operator);
        }
        PARAMETERS.add(IS_EMPTY);
        PARAMETERS.add(REGEX_MATCH);
        PARAMETERS.add(BOOLEAN);
        // Parentheses both group subexpressions and wrap function arguments.
        PARAMETERS.addExpressionBracket(BracketPair.PARENTHESES);
        PARAMETERS.addFunctionBracket(BracketPair.PARENTHESES);
    }

    public LogicalExpressionEvaluator() {
        super(PARAMETERS);
    }

    @Override
    protected String toValue(String literal, Object evaluationContext) {
        // Literals stay text and are only trimmed, so " yes " becomes "yes".
        return literal.trim();
    }

    @Override
    protected String evaluate(Operator operator, Iterator<String> operands, Object evaluationContext) {
        String result;
        String step;
        if (operator == NEGATE) {
            String value = operands.next();
            // parseBoolean treats anything other than a case-insensitive "true" as false, so
            // "!maybe" yields "true".
            result = String.valueOf(!Boolean.parseBoolean(value));
            step = "!" + value;
        } else {
            String left = operands.next();
            // The library evaluates both operands before calling this, so && and || do not
            // short-circuit here.
            String right = operands.next();
            if (operator == AND) {
                result = String.valueOf(Boolean.parseBoolean(left) && Boolean.parseBoolean(right));
            } else if (operator == OR) {
                result = String.valueOf(Boolean.parseBoolean(left) || Boolean.parseBoolean(right));
            } else {
                // Every other binary operator is a comparison, and its boolean is turned back into
                // "true" or "false".
                result = String.valueOf(ValueComparator.evaluateExpression(operator, left, right));
            }
            step = left + " " + operator.getSymbol() + " " + right;
        }
        ((List<String>) evaluationContext).add(step + " = " + result);
        return result;
    }

    @Override
    protected String evaluate(Function function, Iterator<String> arguments, Object evaluationContext) {
        String result = FunctionEvaluator.evaluate(function, arguments);
        ((List<String>) evaluationContext).add(function.getName() + " = " + result);
        return result;
    }
}
