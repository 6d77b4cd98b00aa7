// Stand-in for the platform's run manager: a project's run configurations, kept in memory; selections and changes are published on the run manager listener topic.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RunManager {
  private static final Map<Project, RunManager> managers = new ConcurrentHashMap<>();
  private final Project project;
  private final List<RunnerAndConfigurationSettings> settings = new ArrayList<>();
  private RunnerAndConfigurationSettings selected;

  protected RunManager(Project project) { this.project = project; }

  public static RunManager getInstance(Project project) { return managers.computeIfAbsent(project, RunManager::new); }
  public static RunManager getInstanceIfCreated(Project project) { return managers.get(project); }

  public Project getProject() { return project; }
  public synchronized RunnerAndConfigurationSettings getSelectedConfiguration() { return selected; }
  public void setSelectedConfiguration(RunnerAndConfigurationSettings value) {
    synchronized (this) { selected = value; }
    publisher().runConfigurationSelected(value);
  }
  private RunManagerListener publisher() { return project.getMessageBus().syncPublisher(RunManagerListener.TOPIC); }
  public synchronized List<RunnerAndConfigurationSettings> getAllSettings() { return new ArrayList<>(settings); }
  public synchronized List<RunConfiguration> getAllConfigurationsList() {
    List<RunConfiguration> out = new ArrayList<>();
    for (RunnerAndConfigurationSettings s : settings) out.add(s.getConfiguration());
    return out;
  }

  public RunnerAndConfigurationSettings createConfiguration(String name, ConfigurationFactory factory) {
    RunConfiguration configuration = factory.createConfiguration(name, factory.createTemplateConfiguration(project));
    return new Settings(configuration);
  }
  public RunnerAndConfigurationSettings createConfiguration(RunConfiguration configuration, ConfigurationFactory factory) { return new Settings(configuration); }

  public void addConfiguration(RunnerAndConfigurationSettings value) {
    synchronized (this) {
      settings.removeIf(s -> s.getConfiguration() == value.getConfiguration());
      settings.add(value);
    }
    publisher().runConfigurationAdded(value);
  }
  public synchronized List<RunnerAndConfigurationSettings> getConfigurationSettingsList(ConfigurationType type) {
    List<RunnerAndConfigurationSettings> out = new ArrayList<>();
    for (RunnerAndConfigurationSettings s : settings) if (s.getType().getId().equals(type.getId())) out.add(s);
    return out;
  }
  public List<RunConfiguration> getConfigurationsList(ConfigurationType type) {
    List<RunConfiguration> out = new ArrayList<>();
    for (RunnerAndConfigurationSettings s : getConfigurationSettingsList(type)) out.add(s.getConfiguration());
    return out;
  }

  static final class Settings implements RunnerAndConfigurationSettings {
    private final RunConfiguration configuration;
    private boolean temporary, shared;
    private String folder;
    Settings(RunConfiguration configuration) { this.configuration = configuration; }
    @Override public RunConfiguration getConfiguration() { return configuration; }
    @Override public void setTemporary(boolean value) { temporary = value; }
    @Override public void storeInLocalWorkspace() { shared = false; }
    @Override public String getFolderName() { return folder; }
    @Override public void setFolderName(String name) { folder = name; }
    @Override public String toString() { return getName(); }
  }
}
