/*
 * Computes the text result of an expression function by comparing the function object against the
 * constants of LogicalExpressionEvaluator and consuming its arguments in order. The checks return
 * "true" or "false", BOOLEAN returns its argument as is, and any other function returns an empty
 * string.
 */
package com.ixnotec.richengine.jexpp;

import com.ixnotec.richengine.RenderingEngine;
import com.fathzer.soft.javaluator.Function;

import java.util.Iterator;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FunctionEvaluator {

    public static String evaluate(Function function, Iterator<String> args, RenderingEngine renderingEngine) {
        if (function == LogicalExpressionEvaluator.IS_EMPTY) {
            return "" + ValueMapper.getValue(args.next(), renderingEngine).isEmpty();
        } else if (function == LogicalExpressionEvaluator.REGEX_MATCH) {
            // The pattern is used as written, while only the value is resolved through
            // ValueMapper.
            String pattern = args.next();
            String value = ValueMapper.getValue(args.next(), renderingEngine);
            return "" + matchesPattern(pattern, value);
        } else if (function == LogicalExpressionEvaluator.BOOLEAN) {
            return args.next();
        } else {
            return "";
        }

    }

    /**
     * Surrounding quotes are stripped after trimming, and the whole value must match: the pattern
     * "[0-9]+" gives true for 42 and false for 4a. A pattern that fails to compile, or a null
     * input, yields false instead of an exception.
     */
    private static boolean matchesPattern(String pattern, String value) {
        if (pattern == null || value == null) {
            return false;
        }
        String regex = pattern.trim();
        if (regex.length() >= 2 && regex.startsWith("\"") && regex.endsWith("\"")) {
            regex = regex.substring(1, regex.length() - 1);
        }
        try {
            return Pattern.compile(regex).matcher(value).matches();
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

}
