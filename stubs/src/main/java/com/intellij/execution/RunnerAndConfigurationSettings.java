// Stand-in for the platform's stored run configuration entry.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;

public interface RunnerAndConfigurationSettings {
  RunConfiguration getConfiguration();
  default String getName() { return getConfiguration().getName(); }
  default void setName(String name) { getConfiguration().setName(name); }
  default ConfigurationType getType() { return getConfiguration().getType(); }
  default ConfigurationFactory getFactory() { return getConfiguration().getFactory(); }
  void setTemporary(boolean value);
  void storeInLocalWorkspace();
  String getFolderName();
  void setFolderName(String name);
}
