// Stand-in for the platform's text field with extensions (icons inside it); the extensions are kept, not drawn.
package com.intellij.ui.components.fields;

import com.intellij.ui.components.JBTextField;
import java.util.ArrayList;
import java.util.List;

public class ExtendableTextField extends JBTextField {
  private final List<Object> extensions = new ArrayList<>();
  public ExtendableTextField() { super(); }
  public ExtendableTextField(int columns) { super(); setColumns(columns); }
  public ExtendableTextField addExtension(Object extension) { extensions.add(extension); return this; }
  public List<Object> getExtensions() { return extensions; }
}
