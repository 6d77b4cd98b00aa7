// Stand-in for the platform's configuration context: where a run configuration is being created from.
package com.intellij.execution.actions;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;

/** The project and the data context of the selection. */
public class ConfigurationContext {
  private final Project project;
  private final DataContext dataContext;

  public ConfigurationContext(Project project, DataContext dataContext) {
    this.project = project;
    this.dataContext = dataContext;
  }

  public Project getProject() { return project; }

  public DataContext getDataContext() { return dataContext; }
}
