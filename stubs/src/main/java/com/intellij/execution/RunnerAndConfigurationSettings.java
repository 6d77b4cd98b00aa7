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
  default String getUniqueID() { return getType().getId() + "." + getName(); }
  boolean isTemporary();
  void setTemporary(boolean value);
  boolean isShared();
  void storeInDotIdeaFolder();
  void storeInLocalWorkspace();
  String getFolderName();
  void setFolderName(String name);
  boolean isActivateToolWindowBeforeRun();
  void setActivateToolWindowBeforeRun(boolean value);
}
