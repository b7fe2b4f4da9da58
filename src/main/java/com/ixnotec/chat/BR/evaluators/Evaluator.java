package com.ixnotec.chat.BR.evaluators;

import com.ixnotec.chat.BR.BRPojo.AbstractCondition;

import java.util.HashMap;
import java.util.Set;

/**
 * Evaluates the condition types it supports against the event's data.
 */
public interface Evaluator<T> {

    T evaluate(AbstractCondition ac, String baseType, HashMap<String, Object> eventData);

    T evaluate(Object obj, String baseType, HashMap<String, Object> eventData);

    Set<String> getSupportedTags();
}
