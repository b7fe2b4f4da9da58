/*
 * Evaluates boolean condition trees by dispatching on each node's type. The and, or and not nodes
 * recurse into their children. Comparison nodes hand their operands to private helpers, which
 * fetch the operand values from the evaluators registered for each operand tag in
 * EvaluatorFactory. Boolean constants are read from BREngine. The baseType argument is the type of
 * the enclosing node, and it decides whether grouped children are combined with OR ("or") or with
 * AND (anything else). Children come in two shapes: a flat list of AbstractCondition, or a list of
 * lists where each inner list is one group.
 */
package com.ixnotec.chat.BR.evaluators;

import android.util.Log;

import com.ixnotec.chat.BR.BREngine;
import com.ixnotec.chat.BR.BRPojo.AbstractCondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConditionalEvaluator implements Evaluator<Boolean> {

	/**
	 * A shared static set that EvaluatorFactory reads, so that each tag is routed to this
	 * evaluator.
	 */
	private static Set<String> supportedTags = new HashSet<String>();
	
    static {
    	supportedTags.add("is-schedule-met");
    	supportedTags.add("always");
    	supportedTags.add("yes");
    	supportedTags.add("true");
    	supportedTags.add("and");
    	supportedTags.add("or");
    	supportedTags.add("not");
    	supportedTags.add("string-compare");
    	supportedTags.add("number-compare");
    	supportedTags.add("date-compare");
    	supportedTags.add("boolean-constant-ref");
    	supportedTags.add("boolean-constant");
    }
    
	public Boolean evaluate (Object obj, String baseType, HashMap<String, Object> eventData) {
		return null;
	}

	public Boolean evaluate (AbstractCondition ac, String baseType, HashMap<String, Object> eventData) {
   		// Seeds the fold with the identity value of the enclosing operator. Under "or" it starts
   		// false and any true item turns it true; otherwise it starts true and any false item turns
   		// it false.
   		boolean result;
   		if (baseType.equals("or")) {
   			result = false;
   		} else {
   			result = true;
   		}
   		String type = ac.getType();
   		// These three synonyms return true without looking at any children.
   		if (type.equals("always") || type.equals("yes") || type.equals("true")) {
			return true;
		} else if (type.equals("and")) {
			// Once result is false, `result &&` short-circuits, so the remaining children are
			// never evaluated. An empty child list yields true.
			result = true;
			for (Object sub : ac.getConditions()) {
				if (result && evaluate((AbstractCondition) sub, "and", eventData)) {
					result = true;
				} else {
					result = false;
				}
			}
		} else if (type.equals("or")) {
			result = false;
			// The first child decides the shape, so at least one child is required. In the flat
			// shape, once result is true, `!result` short-circuits, the remaining children are
			// skipped and the result stays true.
			if (ac.getConditions().get(0) instanceof AbstractCondition) {
				for (Object sub : ac.getConditions()) {
					if (!result && !evaluate((AbstractCondition) sub, "or", eventData)) {
						result = false;
					} else {
						result = true;
					}
				}
			} else {
				// every group must contain at least one matching condition
				for (Object item : ac.getConditions()) {
					// Example: for the groups [[false, true], [false]], the first group becomes
					// true and the second stays false, so the method returns false at the second
					// group.
					List<AbstractCondition> conditions = (ArrayList<AbstractCondition>) item;
					result = false;
					for (Object sub : conditions) {
						if (!result && !evaluate((AbstractCondition) sub, "or", eventData)) {
							result = false;
						} else {
							result = true;
						}
					}
					if (!result) return false;
				}
				
			}
		} else if (type.equals("not")) {
			// A single child is negated and keeps the enclosing baseType. In the grouped shape,
			// only the first condition of each group is evaluated.
			if (ac.getConditions().get(0) instanceof AbstractCondition) {
				result = !evaluate((AbstractCondition) ac.getConditions().get(0), baseType, eventData);
			} else {
				for (Object item : ac.getConditions()) {
			    	List<AbstractCondition> conditions = (ArrayList<AbstractCondition>) item;
			    	if (baseType.equals("or")) {
			    		// Under "or" this computes the OR of the negations. Example: first
			    		// conditions [true, false] give false on the first group and then true on
			    		// the second, and once result is true it stays true.
			    		if (!result && evaluate(conditions.get(0), baseType, eventData)) {
			    			result = false;
			    		} else {
			    			result = true;
			    		}
					} else {
						// Otherwise this computes the AND of the negations. Example: first
						// conditions [false, true] give true and then false.
						if (result && !evaluate(conditions.get(0), baseType, eventData)) {
							result = true;
						} else {
							result = false;
						}
					}
				}
			}
		} else if (type.equals("string-compare")) {
			// When the first child is an AbstractCondition, the whole child list is one set of
			// operands and its result is returned directly. Otherwise each item is its own operand
			// list, and the results are folded with OR under "or" and with AND under anything
			// else.
			if (ac.getConditions().get(0) instanceof AbstractCondition) {
				return evaluateStringCompare(ac.getConditions(), eventData);
			} else {
				for (Object item : ac.getConditions()) {
					if (baseType.equals("or")) {
						if (!result && !evaluateStringCompare(item, eventData)) {
							result = false;
						} else {
							result = true;
						}
					} else {
						if (result && evaluateStringCompare(item, eventData)) {
							result = true;
						} else {
							result = false;
						}
					}
				}
			}
		} else if (type.equals("number-compare")) {
			// Uses the same two shapes and the same fold as string-compare.
			if (ac.getConditions().get(0) instanceof AbstractCondition) {
				return evaluateNumberCompare(ac.getConditions(), eventData);
			} else {
				for (Object item : ac.getConditions()) {
					if (baseType.equals("or")) {
						if (!result && !evaluateNumberCompare(item, eventData)) {
							result = false;
						} else {
							result = true;
						}
					} else {
						if (result && evaluateNumberCompare(item, eventData)) {
							result = true;
						} else {
							result = false;
						}
					}
				}
			}
		} else if (type.equals("date-compare")) {
			// Uses the same two shapes and the same fold as string-compare.
			if (ac.getConditions().get(0) instanceof AbstractCondition) {
				return evaluateDateCompare(ac.getConditions(), eventData);
			} else {
				for (Object item : ac.getConditions()) {
					if (baseType.equals("or")) {
						if (!result && !evaluateDateCompare(item, eventData)) {
							result = false;
						} else {
							result = true;
						}
					} else {
						if (result && evaluateDateCompare(item, eventData)) {
							result = true;
						} else {
							result = false;
						}
					}
				}
			}
		} else if (type.equals("boolean-constant-ref")) {
			// This branch picks the shape by size, not by type. With exactly one child, that
			// child's value is the constant name. Otherwise each item is a list whose first
			// element names a constant, and the results are folded by baseType.
			if (ac.getConditions().size() == 1) {
                result = getConstant(((AbstractCondition) ac.getConditions().get(0)).getValue());
			} else {
                for (Object item : ac.getConditions()) {
                    String constantName = ((AbstractCondition) ((List) item).get(0)).getValue();
					if (baseType.equals("or")) {
						if (!result && !getConstant(constantName)) {
							result = false;
						} else {
							result = true;
						}
					} else {
						if (result && getConstant(constantName)) {
							result = true;
						} else {
							result = false;
						}
					}
				}
			}
		} else if (type.equals("boolean-constant")) {
			// Boolean.valueOf is true only for "true" in any letter case. Any other text,
			// including null, gives false.
			return Boolean.valueOf(ac.getValue());
		} else {
			// A tag not handled above is logged and evaluates to false. A "not" above it can still
			// turn that false into true.
			Log.d("Nuance BREngine", "Condition of type " + type + " not supported yet.");
			return false;
		}
        return result;
	}

	
	/**
	 * Returns the shared static set itself, not a copy.
	 */
	public Set<String> getSupportedTags() {
		return supportedTags;
	}
	
	
	/**
	 * Items are matched by substring: any type containing "ignore-case" or "test" is a setting.
	 * Every other item is resolved by the evaluator registered for its type. An item with more
	 * than one child adds one string per child and passes its own type as baseType. Only the first
	 * two strings are compared, with the first as subject and the second as argument. Example:
	 * test "starts-with", strings ["Hello", "he"] and ignoreCase true give
	 * "hello".startsWith("he"), which is true.
	 */
	private boolean evaluateStringCompare (Object aConditions, HashMap<String, Object> eventData) {
		boolean result = false;
		List<AbstractCondition> listItems = (ArrayList<AbstractCondition>) aConditions;
		ArrayList<String> strings = new ArrayList<String>();
		String test = "";
		boolean ignoreCase = false;
		Evaluator<String> evaluator;
		for(AbstractCondition item: listItems) {
			if (item.getType().contains("ignore-case")) {
				ignoreCase = Boolean.valueOf(item.getValue());
			} else if (item.getType().contains("test")) {
				test = item.getValue();
			} else {
				evaluator = (Evaluator<String>) EvaluatorFactory.getEvaluator(item.getType());
				if (item.getConditions() != null && item.getConditions().size() > 1) {
					for (Object cItems: item.getConditions()) {
						strings.add(evaluator.evaluate(cItems, item.getType(), eventData));
					}
				} else {
					strings.add(evaluator.evaluate(item, "", eventData));
				}
			}
		}
		// Fewer than two operands, a null operand or an unrecognised test all leave the result
		// false.
		if (strings.size() >= 2) {
			String s1 = strings.get(0);
	    	String s2 = strings.get(1);
	    	if (s1 != null && s2 != null) {
	    		if (ignoreCase) {
	    			s1 = s1.toLowerCase();
	    			s2 = s2.toLowerCase();
	    		}
	    		switch (test) {
	    		case "equals":
	    			result = s1.equals(s2);
	    			break;
	    		case "starts-with":
	    			result = s1.startsWith(s2);
	    			break;
	    		case "ends-with":
	    			result = s1.endsWith(s2);
	    			break;
	    		case "contains":
	    			result = s1.contains(s2);
	    			break;
	    		case "regexp":
	    			// The second string is the pattern, and find() accepts a match anywhere in the
	    			// first string. An invalid pattern throws PatternSyntaxException, which is not
	    			// caught here.
	    			Pattern p = Pattern.compile(s2);
	    			Matcher m = p.matcher(s1);
	    			result = m.find();
	    			break;
	    		}
	    	}
		}
		return result;
	}
	
	/**
	 * The operator comes from the item whose type contains "test", and the operands are collected
	 * as in evaluateStringCompare. Mixed Number types are compared as doubles. Example: Integer 3
	 * against Double 2.5 with "greater-than" gives 3.0 > 2.5, which is true.
	 */
	private boolean evaluateNumberCompare (Object aConditions, HashMap<String, Object> eventData) {
		boolean result = false;
		List<AbstractCondition> listItems = (ArrayList<AbstractCondition>) aConditions;
		ArrayList<Number> numbers = new ArrayList<Number>();
		String test = "";
		Evaluator<Number> evaluator;

		for(AbstractCondition item: listItems) {
			if (item.getType().contains("test")) {
				test = item.getValue();
			} else {
				evaluator = (Evaluator<Number>) EvaluatorFactory.getEvaluator(item.getType());
				if (item.getConditions() != null && item.getConditions().size() > 1) {
					for (Object cItems: item.getConditions()) {
						numbers.add(evaluator.evaluate(cItems, item.getType(), eventData));
					}
				} else {
					numbers.add(evaluator.evaluate(item, "", eventData));
				}
			}
		}
		if (numbers.size() >= 2) {
			Number n1 = numbers.get(0);
	    	Number n2 = numbers.get(1);
	    	if (n1 == null || n2 == null) {
	    		return result;
	    	}
    		switch (test) {
    		case "equals":
    			result = n1.doubleValue() == n2.doubleValue();
    			break;
    		case "greater-than":
    			result = n1.doubleValue() > n2.doubleValue();
    			break;
    		case "greater-than-or-equal-to":
    			result = n1.doubleValue() >= n2.doubleValue();
    			break;
    		case "less-than":
    			result = n1.doubleValue() < n2.doubleValue();
    			break;
    		case "less-than-or-equal-to":
    			result = n1.doubleValue() <= n2.doubleValue();
    			break;
    		}
		}
    	
		return result;
	}
	
	/**
	 * The operator comes from the item whose type contains "op". Only the first two dates are
	 * compared. A null date or an unknown operator gives false.
	 */
	private boolean evaluateDateCompare (Object aConditions, HashMap<String, Object> eventData) {
		boolean result = false;
		List<AbstractCondition> listItems = (ArrayList<AbstractCondition>) aConditions;
		String test = "";
		ArrayList<Date> dates = new ArrayList<Date>();
		Evaluator<Date> evaluator;
		for(AbstractCondition item: listItems) {
			if (item.getType().contains("op")) {
				test = item.getValue();
			} else {
				evaluator = (Evaluator<Date>) EvaluatorFactory.getEvaluator(item.getType());
				if (item.getConditions() != null && item.getConditions().size() > 1) {
					for (Object cItems: item.getConditions()) {
						dates.add(evaluator.evaluate(cItems, item.getType(), eventData));
					}
				} else {
					dates.add(evaluator.evaluate(item, "", eventData));
				}
			}
		}
		if (dates.size() >= 2) {
			Date d1 = dates.get(0);
	    	Date d2 = dates.get(1);
	    	if (d1 == null || d2 == null) {
	    		return result;
	    	}
    		switch (test) {
    		case "before":
    			result = d1.before(d2);
    			break;
    		case "after":
    			result = d1.after(d2);
    			break;
    		case "equals":
    			// Date.equals compares the exact millisecond instant, so two dates that differ by
    			// one millisecond are not equal.
    			result = d1.equals(d2);
    			break;
    		}
		}
		return result;
	}

	/**
	 * Reads the constant's text from the BREngine singleton. Only "true" in any letter case gives
	 * true, so a missing or null constant counts as false.
	 */
	private boolean getConstant(String name) {
		String val = BREngine.getInstance().getConstant(name);
		return Boolean.valueOf(val);
	}
}
