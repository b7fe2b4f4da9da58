/*
 * Routes each condition tag to the evaluator that declares it. Constructing an instance registers
 * all four evaluators in a static map shared by every instance. Until one instance exists,
 * getEvaluator returns null for every tag. If two evaluators claim the same tag, the one added
 * later wins.
 */
package com.ixnotec.chat.BR.evaluators;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EvaluatorFactory {
	
	private static final Map<String, Evaluator> typesToEvaluatorsMap = new HashMap<String, Evaluator>();
	
	private List<Evaluator> evaluators;

    public EvaluatorFactory() {
        evaluators = new ArrayList<Evaluator>();

        evaluators.add(new ConditionalEvaluator());
        evaluators.add(new DatesEvaluator());
        evaluators.add(new NumbersEvaluator());
        evaluators.add(new StringsEvaluator());
        
        for (Evaluator evaluator: evaluators) {
        	Set<String> supportedTypes = evaluator.getSupportedTags();
        	for (String tag: supportedTypes) {
        		typesToEvaluatorsMap.put(tag, evaluator);
        	}
        }
    }

    public static Evaluator getEvaluator(String valueTag) {
    	Evaluator evaluator = typesToEvaluatorsMap.get(valueTag);
    	// An unknown tag is logged and null is returned to the caller.
    	if (evaluator == null) {
    		Log.e("Nuance BREngine", "Evaluation of " + valueTag + " tag is not yet supported");
    	}
    	return evaluator;
    }
}
