// Stand-in for the platform's run configuration.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import org.jdom.Element;

public interface RunConfiguration extends RunProfile, Cloneable, UserDataHolder {
  Project getProject();
  ConfigurationFactory getFactory();
  void setName(String name);
  default ConfigurationType getType() { return getFactory().getType(); }
  SettingsEditor<? extends RunConfiguration> getConfigurationEditor();
  default void checkConfiguration() throws RuntimeConfigurationException {}
  default void readExternal(Element element) {}
  default void writeExternal(Element element) {}
  RunConfiguration clone();
}
