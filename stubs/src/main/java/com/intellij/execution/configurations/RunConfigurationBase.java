// Stand-in for the platform's base run configuration: name, project, factory, user data and copied options.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jdom.Element;

public abstract class RunConfigurationBase<T> extends UserDataHolderBase implements RunConfiguration {
  private final Project project;
  private final ConfigurationFactory factory;
  private String name;
  private boolean allowParallel;

  protected RunConfigurationBase(Project project, ConfigurationFactory factory, String name) {
    this.project = project;
    this.factory = factory;
    this.name = name;
  }

  @Override public Project getProject() { return project; }
  @Override public ConfigurationFactory getFactory() { return factory; }
  @Override public String getName() { return name == null ? "" : name; }
  @Override public void setName(String name) { this.name = name; }

  @Override public RunConfiguration clone() {
    try {
      RunConfigurationBase<?> copy = (RunConfigurationBase<?>) super.clone();
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Copies the options kept by this base (the parallel-run flag). */
  public void doCopyOptionsFrom(RunConfigurationBase<?> other) { allowParallel = other.allowParallel; }

  /** Copies this holder's user data into another configuration. */
  public void copyCopyableDataTo(UserDataHolderBase other) { copyDataTo(other); }

  @Override public void readExternal(Element element) {
    String value = element.getAttributeValue("allowParallel");
    if (value != null) allowParallel = Boolean.parseBoolean(value);
  }
  @Override public void writeExternal(Element element) {
    if (allowParallel) element.setAttribute("allowParallel", "true");
  }

  @Override public String toString() { return getType().getDisplayName() + ": " + getName(); }
}
