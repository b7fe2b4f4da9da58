/*
 * Holds named variable values in a HashMap for a javaluator evaluator to look up.
 */
package com.ixnotec.richengine.jexpp.parser;

import com.fathzer.soft.javaluator.AbstractVariableSet;

import java.util.HashMap;
import java.util.Map;

public class StaticVariableSet<T> implements AbstractVariableSet<T> {
  private final Map<String, T> varToValue = new HashMap<String, T>();

  @Override
  public T get(String var) {
    return varToValue.get(var);
  }

  public void set(String name, T value) {
    varToValue.put(name, value);
  }

}
