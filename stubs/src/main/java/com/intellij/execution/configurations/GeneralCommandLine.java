// Stand-in for the platform's command line: executable, parameters, working directory and environment, started with ProcessBuilder.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.execution.ParametersListUtil;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeneralCommandLine extends UserDataHolderBase {
  public enum ParentEnvironmentType { NONE, SYSTEM, CONSOLE }

  private String exePath = "";
  private ParametersList parameters = new ParametersList();
  private File workDirectory;
  private final Map<String, String> environment = new LinkedHashMap<>();
  private ParentEnvironmentType parentEnvironmentType = ParentEnvironmentType.CONSOLE;
  private Charset charset = Charset.defaultCharset();
  private boolean redirectErrorStream;
  private File inputFile;

  public GeneralCommandLine() {}
  public GeneralCommandLine(String... command) { this(Arrays.asList(command)); }
  public GeneralCommandLine(List<String> command) {
    if (!command.isEmpty()) {
      exePath = command.get(0);
      parameters.addAll(command.subList(1, command.size()));
    }
  }
  protected GeneralCommandLine(GeneralCommandLine original) {
    exePath = original.exePath;
    parameters = original.parameters.clone();
    workDirectory = original.workDirectory;
    environment.putAll(original.environment);
    parentEnvironmentType = original.parentEnvironmentType;
    charset = original.charset;
    redirectErrorStream = original.redirectErrorStream;
    inputFile = original.inputFile;
  }

  public String getExePath() { return exePath; }
  public void setExePath(String path) { exePath = path; }
  public GeneralCommandLine withExePath(String path) { exePath = path; return this; }
  public ParametersList getParametersList() { return parameters; }
  public File getWorkDirectory() { return workDirectory; }
  public Path getWorkingDirectory() { return workDirectory == null ? null : workDirectory.toPath(); }
  public void setWorkDirectory(String path) { workDirectory = path == null ? null : new File(path); }
  public void setWorkDirectory(File file) { workDirectory = file; }
  public GeneralCommandLine withWorkDirectory(String path) { setWorkDirectory(path); return this; }
  public GeneralCommandLine withWorkDirectory(File file) { workDirectory = file; return this; }
  public Map<String, String> getEnvironment() { return environment; }
  public GeneralCommandLine withEnvironment(Map<String, String> env) { if (env != null) environment.putAll(env); return this; }
  public GeneralCommandLine withEnvironment(String key, String value) { environment.put(key, value); return this; }
  public GeneralCommandLine withParentEnvironmentType(ParentEnvironmentType type) { parentEnvironmentType = type; return this; }
  public Map<String, String> getEffectiveEnvironment() {
    Map<String, String> env = new LinkedHashMap<>();
    if (parentEnvironmentType != ParentEnvironmentType.NONE) env.putAll(System.getenv());
    env.putAll(environment);
    return env;
  }
  public Charset getCharset() { return charset; }
  public void setCharset(Charset value) { charset = value; }
  public void setRedirectErrorStream(boolean value) { redirectErrorStream = value; }
  public GeneralCommandLine withParameters(String... values) { parameters.addAll(values); return this; }
  public GeneralCommandLine withParameters(List<String> values) { parameters.addAll(values); return this; }
  public void addParameter(String parameter) { parameters.add(parameter); }

  public List<String> getCommandLineList(String exeName) {
    List<String> out = new ArrayList<>();
    out.add(exeName != null ? exeName : exePath);
    out.addAll(parameters.getList());
    return out;
  }
  public String getCommandLineString() { return getCommandLineString(null); }
  public String getCommandLineString(String exeName) { return ParametersListUtil.join(getCommandLineList(exeName)); }
  public String getPreparedCommandLine() { return getCommandLineString(); }
  public String getPresentableName() { return new File(exePath).getName(); }

  public Process createProcess() throws ExecutionException {
    if (exePath == null || exePath.isEmpty()) throw new ExecutionException("no executable given");
    ProcessBuilder builder = new ProcessBuilder(getCommandLineList(null));
    if (workDirectory != null) builder.directory(workDirectory);
    if (parentEnvironmentType == ParentEnvironmentType.NONE) builder.environment().clear();
    builder.environment().putAll(environment);
    builder.environment().putAll(standin.OutsidePrograms.environment(exePath));
    builder.redirectErrorStream(redirectErrorStream);
    if (inputFile != null) builder.redirectInput(inputFile);
    try {
      return builder.start();
    } catch (IOException e) {
      throw new ExecutionException(e.getMessage(), e);
    }
  }

  @Override public String toString() { return getCommandLineString(); }
}
