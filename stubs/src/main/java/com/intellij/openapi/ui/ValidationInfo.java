// Stand-in for the platform's validation message: what is wrong with an input, and which component it is about.
package com.intellij.openapi.ui;

import javax.swing.JComponent;

public class ValidationInfo {
  public final String message;
  public final JComponent component;

  public ValidationInfo(String message) { this(message, null); }
  public ValidationInfo(String message, JComponent component) {
    this.message = message;
    this.component = component;
  }

  @Override public String toString() { return message; }
}
