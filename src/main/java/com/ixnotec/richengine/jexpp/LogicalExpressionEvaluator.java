/*
 * Evaluates guard expressions with the javaluator library, where every operand and result is
 * passed as a string such as "true", "false" or a literal. The evaluation context is a two-slot
 * array: slot 0 is the caller's list that collects each trimmed literal, and slot 1 is the
 * RenderingEngine. NOT, AND and OR are computed here, while comparisons go to ValueComparator and
 * functions to FunctionEvaluator.
 */
package com.ixnotec.richengine.jexpp;

import com.fathzer.soft.javaluator.AbstractEvaluator;
import com.fathzer.soft.javaluator.BracketPair;
import com.fathzer.soft.javaluator.Function;
import com.fathzer.soft.javaluator.Operator;
import com.fathzer.soft.javaluator.Parameters;
import com.ixnotec.richengine.RenderingEngine;

import java.util.Iterator;
import java.util.List;

/**
 * Evaluates a guard such as {@code #n1.name.text != && isEmpty(#n1.mail.text) || #n1.age.text >= 18}
 * to "true" or "false". Operands are literals or "#" references that ValueMapper resolves.
 */
public class LogicalExpressionEvaluator extends AbstractEvaluator<String> {
    /**
     * Higher precedence binds tighter: comparisons (4) over NOT (3) over AND (2) over OR (1). So a
     * == b && c || d groups as ((a == b) && c) || d, and ! a == b groups as !(a == b).
     */
    public static final Operator OR = new Operator("||", 2, Operator.Associativity.LEFT, 1);
    public static final Operator AND = new Operator("&&", 2, Operator.Associativity.LEFT, 2);
    public static final Operator NOT = new Operator("!", 1, Operator.Associativity.RIGHT, 3);
    public static final Operator EQUAL = new Operator("==", 2, Operator.Associativity.LEFT, 4);
    public static final Operator NEQUAL = new Operator("!=", 2, Operator.Associativity.LEFT, 4);
    public static final Operator GT = new Operator(">", 2, Operator.Associativity.LEFT, 4);
    public static final Operator GTE = new Operator(">=", 2, Operator.Associativity.LEFT, 4);
    public static final Operator LT = new Operator("<", 2, Operator.Associativity.LEFT, 4);
    public static final Operator LTE = new Operator("<=", 2, Operator.Associativity.LEFT, 4);
    public static final Function IS_EMPTY = new Function("isEmpty", 1);
    public static final Function REGEX_MATCH = new Function("regexMatch", 2);
    public static final Function BOOLEAN = new Function("boolean", 1);

    private static final Parameters PARAMETERS = new Parameters();

    static {
        for (Operator operator : new Operator[]{OR, AND, NOT, EQUAL, NEQUAL, GT, GTE, LT, LTE}) {
            PARAMETERS.add(operator);
        }
        PARAMETERS.add(IS_EMPTY);
        PARAMETERS.add(REGEX_MATCH);
        PARAMETERS.add(BOOLEAN);
        // Parentheses both group subexpressions and enclose function arguments, as in isEmpty(x)
        // or regexMatch(x, y).
        PARAMETERS.addExpressionBracket(BracketPair.PARENTHESES);
        PARAMETERS.addFunctionBracket(BracketPair.PARENTHESES);
    }

    public LogicalExpressionEvaluator() {
        super(PARAMETERS);
    }

    /**
     * True when the expression evaluates to "true"; the literals met are added to parameters.
     */
    public boolean evaluate(String expression, List<String> parameters, RenderingEngine renderingEngine) {
        // Any result other than the string "true" (in any case), such as a lone literal "yes",
        // gives false.
        return Boolean.parseBoolean(evaluate(expression, new Object[]{parameters, renderingEngine}));
    }

    @Override
    protected String toValue(String literal, Object evaluationContext) {
        ((List<String>) ((Object[]) evaluationContext)[0]).add(literal.trim());
        return literal.trim();
    }

    @Override
    protected String evaluate(Operator operator, Iterator<String> operands, Object evaluationContext) {
        if (operator == NOT) {
            // Only the text "true" (in any case) counts as true, so NOT applied to a plain literal
            // such as "abc" yields "true".
            return String.valueOf(!Boolean.parseBoolean(operands.next()));
        } else if (operator == AND || operator == OR) {
            // Both operands are already-evaluated strings, so both sides of AND and OR have run
            // before they are combined; there is no short-circuit.
            boolean left = Boolean.parseBoolean(operands.next());
            boolean right = Boolean.parseBoolean(operands.next());
            return String.valueOf(operator == AND ? left && right : left || right);
        }
        // Any other operator is a comparison: both operands and the engine go to ValueComparator,
        // and its result is turned into a string.
        return String.valueOf(ValueComparator.evaluateExpression(operator, operands.next(), operands.next(),
                engine(evaluationContext)));
    }

    @Override
    protected String evaluate(Function function, Iterator<String> arguments, Object evaluationContext) {
        return FunctionEvaluator.evaluate(function, arguments, engine(evaluationContext));
    }

    private static RenderingEngine engine(Object evaluationContext) {
        return (RenderingEngine) ((Object[]) evaluationContext)[1];
    }
}
