package com.ixnotec.guide.jexpp;

import com.fathzer.soft.javaluator.AbstractEvaluator;
import com.fathzer.soft.javaluator.BracketPair;
import com.fathzer.soft.javaluator.Operator;
import com.fathzer.soft.javaluator.Parameters;

import java.util.Iterator;
import java.util.List;

/**
 * Evaluates the guide's conditions ("a == b && !c", with parentheses) to "true" or "false".
 * Operands are compared as text; each step is added to the sequence list given as context.
 */
public class LogicalExpressionEvaluator extends AbstractEvaluator<String> {

    private static final Operator NEGATE = new Operator("!", 1, Operator.Associativity.RIGHT, 4);
    private static final Operator EQUAL = new Operator("==", 2, Operator.Associativity.LEFT, 3);
    private static final Operator NOT_EQUAL = new Operator("!=", 2, Operator.Associativity.LEFT, 3);
    private static final Operator AND = new Operator("&&", 2, Operator.Associativity.LEFT, 2);
    private static final Operator OR = new Operator("||", 2, Operator.Associativity.LEFT, 1);

    private static final Parameters PARAMETERS = new Parameters();

    static {
        PARAMETERS.add(NEGATE);
        PARAMETERS.add(EQUAL);
        PARAMETERS.add(NOT_EQUAL);
        PARAMETERS.add(AND);
        PARAMETERS.add(OR);
        PARAMETERS.addExpressionBracket(BracketPair.PARENTHESES);
    }

    public LogicalExpressionEvaluator() {
        super(PARAMETERS);
    }

    @Override
    protected String toValue(String literal, Object evaluationContext) {
        return literal.trim();
    }

    @Override
    protected String evaluate(Operator operator, Iterator<String> operands, Object evaluationContext) {
        String left = operands.next();
        String result;
        if (operator == NEGATE) {
            result = String.valueOf(!Boolean.parseBoolean(left));
        } else {
            String right = operands.next();
            if (operator == EQUAL) {
                result = String.valueOf(left.equals(right));
            } else if (operator == NOT_EQUAL) {
                result = String.valueOf(!left.equals(right));
            } else if (operator == AND) {
                result = String.valueOf(Boolean.parseBoolean(left) && Boolean.parseBoolean(right));
            } else {
                result = String.valueOf(Boolean.parseBoolean(left) || Boolean.parseBoolean(right));
            }
            left = left + " " + operator.getSymbol() + " " + right;
        }
        ((List<String>) evaluationContext).add((operator == NEGATE ? "!" : "") + left + " = " + result);
        return result;
    }
}
