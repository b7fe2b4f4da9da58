/*
 * Supplies variable values to the javaluator expression evaluator from a name-to-value map that
 * callers fill through set; get returns null for any name never set.
 */
package com.ixnotec.guide.jexpp.parser;

import com.fathzer.soft.javaluator.AbstractVariableSet;

import java.util.HashMap;
import java.util.Map;

public class StaticVariableSet<T> implements AbstractVariableSet<T> {
	
	private final Map<String, T> varToValue = new HashMap<>();

	@Override
	public T get(String name) {
		return this.varToValue.get(name);
	}

	public void set(String name, T value){
		this.varToValue.put(name, value);
	}

	
}
