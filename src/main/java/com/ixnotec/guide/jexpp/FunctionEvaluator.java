/*
 * Runs one of three functions, chosen by identity against the constants in
 * LogicalExpressionEvaluator, and takes its arguments from the token iterator. The result is a
 * string: "true" or "false", or for BOOLEAN the raw token. Any other function yields "".
 */
package com.ixnotec.guide.jexpp;

import com.fathzer.soft.javaluator.Function;

import java.util.Iterator;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FunctionEvaluator {
    public static String evaluate(Function function, Iterator<String> refTokenIterator) {
        String result = "";

        // Compared by reference, so only the exact constant instances match.
        if (function == LogicalExpressionEvaluator.IS_EMPTY){
            String arg = refTokenIterator.next();
            String refVal = ValueMapper.getValue(arg);
            // One token is consumed and resolved, so a reference that resolves to nothing gives ""
            // and the result is "true".
            result = ""+ refVal.isEmpty();
        }else if(function == LogicalExpressionEvaluator.REGEX_MATCH){
            // refTokenizer -> pattern, reference parameter
            String regexPattern = refTokenIterator.next();
            String regParam = refTokenIterator.next();
            String refVal = ValueMapper.getValue(regParam);
            // the referenced value must match the whole pattern
            boolean matches;
            try {
                matches = Pattern.compile(regexPattern).matcher(refVal).matches();
            } catch (PatternSyntaxException e) {
                // A pattern that does not compile counts as a non-match instead of throwing.
                matches = false;
            }
            result = "" + matches;
        }else if(function == LogicalExpressionEvaluator.BOOLEAN){
            // Returned as it stands, without resolving it through ValueMapper.
            result = refTokenIterator.next();
        }
        return result;
    }
}
