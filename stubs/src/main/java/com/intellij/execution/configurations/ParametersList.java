// Stand-in for the platform's list of command-line parameters.
package com.intellij.execution.configurations;

import com.intellij.util.execution.ParametersListUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ParametersList implements Cloneable {
  private List<String> params = new ArrayList<>();

  public List<String> getList() { return new ArrayList<>(params); }
  public List<String> getParameters() { return getList(); }
  public String[] getArray() { return params.toArray(new String[0]); }
  public String getParametersString() { return ParametersListUtil.join(params); }
  public boolean isEmpty() { return params.isEmpty(); }
  public String get(int index) { return params.get(index); }
  public void add(String parameter) { params.add(parameter); }
  public void add(String name, String value) { params.add(name); params.add(value); }
  public void addAll(String... parameters) { params.addAll(Arrays.asList(parameters)); }
  public void addAll(Collection<String> parameters) { params.addAll(parameters); }
  public void addParametersString(String text) { if (text != null) params.addAll(ParametersListUtil.parse(text)); }
  public void replaceOrAppend(String parameter, String replacement) {
    int i = params.indexOf(parameter);
    if (i < 0) params.add(replacement); else params.set(i, replacement);
  }
  public void clearAll() { params.clear(); }
  @Override public ParametersList clone() {
    ParametersList copy = new ParametersList();
    copy.params = new ArrayList<>(params);
    return copy;
  }
  @Override public String toString() { return params.toString(); }
}
