// Stand-in for the platform's group of settings editors shown as tabs; resetting and applying go to every editor.
package com.intellij.openapi.options;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class SettingsEditorGroup<T> extends SettingsEditor<T> {
  private final List<String> names = new ArrayList<>();
  private final List<SettingsEditor<T>> editors = new ArrayList<>();

  public void addEditor(String name, SettingsEditor<T> editor) {
    names.add(name);
    editors.add(editor);
  }

  public List<SettingsEditor<T>> getEditors() { return editors; }

  @Override protected void resetEditorFrom(T s) { for (SettingsEditor<T> e : editors) e.resetFrom(s); }
  @Override protected void applyEditorTo(T s) throws ConfigurationException { for (SettingsEditor<T> e : editors) e.applyTo(s); }

  @Override protected JComponent createEditor() {
    JTabbedPane tabs = new JTabbedPane();
    for (int i = 0; i < editors.size(); i++) tabs.addTab(names.get(i), editors.get(i).getComponent());
    return tabs;
  }

  @Override protected void disposeEditor() { for (SettingsEditor<T> e : editors) e.dispose(); }
}
