// Stand-in for the platform's settings editor of a run configuration: builds its component once, resets from and applies to a settings object.
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;
import javax.swing.JComponent;

public abstract class SettingsEditor<Settings> implements Disposable {
  private JComponent component;
  private boolean disposed;

  protected abstract void resetEditorFrom(Settings s);
  protected abstract void applyEditorTo(Settings s) throws ConfigurationException;
  protected abstract JComponent createEditor();

  public final JComponent getComponent() {
    if (component == null) component = createEditor();
    return component;
  }
  public final void resetFrom(Settings s) { getComponent(); resetEditorFrom(s); }
  public final void applyTo(Settings s) throws ConfigurationException { getComponent(); applyEditorTo(s); }
  protected void disposeEditor() {}
  public boolean isDisposed() { return disposed; }
  @Override public final void dispose() {
    if (disposed) return;
    disposed = true;
    disposeEditor();
  }
}
