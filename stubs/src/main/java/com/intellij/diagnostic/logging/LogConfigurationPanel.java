// Stand-in for the platform's log files tab of a run configuration: an empty panel, as this host shows no log files.
package com.intellij.diagnostic.logging;

import com.intellij.openapi.options.SettingsEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class LogConfigurationPanel<T> extends SettingsEditor<T> {
  private final JPanel panel = new JPanel();
  @Override protected void resetEditorFrom(T s) {}
  @Override protected void applyEditorTo(T s) {}
  @Override protected JComponent createEditor() { return panel; }
}
