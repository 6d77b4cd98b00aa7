// Stand-in for the platform's run configuration type, registered under configurationType.
package com.intellij.execution.configurations;

import com.intellij.openapi.extensions.ExtensionPointName;
import javax.swing.Icon;

public interface ConfigurationType {
  ExtensionPointName<ConfigurationType> CONFIGURATION_TYPE_EP = new ExtensionPointName<>("com.intellij.configurationType");

  String getDisplayName();
  Icon getIcon();
  String getId();
  ConfigurationFactory[] getConfigurationFactories();
  default String getHelpTopic() { return null; }
}
