// Stand-in for the platform's factory of run configurations of one type.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import javax.swing.Icon;

public abstract class ConfigurationFactory {
  private final ConfigurationType type;

  protected ConfigurationFactory(ConfigurationType type) { this.type = type; }

  public abstract RunConfiguration createTemplateConfiguration(Project project);

  public RunConfiguration createConfiguration(String name, RunConfiguration template) {
    RunConfiguration copy = template.clone();
    if (name != null) copy.setName(name);
    return copy;
  }
  public ConfigurationType getType() { return type; }
  public String getId() { return getName(); }
  public String getName() { return type.getDisplayName(); }
  public Icon getIcon() { return type.getIcon(); }
  public boolean isApplicable(Project project) { return true; }
  public boolean isConfigurationSingletonByDefault() { return false; }
  public boolean isEditableInDumbMode() { return false; }
}
