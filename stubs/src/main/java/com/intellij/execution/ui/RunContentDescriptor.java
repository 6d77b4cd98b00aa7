// Stand-in for the platform's descriptor of a run tab: console, process handler, component and name.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.Disposable;
import javax.swing.Icon;
import javax.swing.JComponent;

public class RunContentDescriptor implements Disposable {
  /** The descriptor of a run tab, kept in the tab's content. */
  public static final com.intellij.openapi.util.Key<RunContentDescriptor> DESCRIPTOR_KEY = com.intellij.openapi.util.Key.create("Descriptor");
  private ExecutionConsole console;
  private ProcessHandler processHandler;
  private final JComponent component;
  private String displayName;
  private Icon icon;
  private long executionId;
  private Runnable activationCallback;

  public RunContentDescriptor(ExecutionConsole console, ProcessHandler processHandler, JComponent component, String displayName) {
    this(console, processHandler, component, displayName, null);
  }
  public RunContentDescriptor(ExecutionConsole console, ProcessHandler processHandler, JComponent component, String displayName, Icon icon) {
    this.console = console;
    this.processHandler = processHandler;
    this.component = component;
    this.displayName = displayName;
    this.icon = icon;
  }
  /** As the five-argument form, with what runs when the content is activated. */
  public RunContentDescriptor(ExecutionConsole console, ProcessHandler processHandler, JComponent component, String displayName, Icon icon, Runnable activationCallback) {
    this(console, processHandler, component, displayName, icon);
    this.activationCallback = activationCallback;
  }
  public Runnable getActivationCallback() { return activationCallback; }
  public ExecutionConsole getExecutionConsole() { return console; }
  public ProcessHandler getProcessHandler() { return processHandler; }
  public void setProcessHandler(ProcessHandler value) { processHandler = value; }
  public JComponent getComponent() { return component; }
  public String getDisplayName() { return displayName; }
  public void setDisplayName(String value) { displayName = value; }
  public Icon getIcon() { return icon; }
  public long getExecutionId() { return executionId; }
  public void setExecutionId(long value) { executionId = value; }
  @Override public void dispose() { if (console != null) console.dispose(); }
}
