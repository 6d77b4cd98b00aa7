package com.intellij.ide.dialogs;

import com.intellij.ui.components.ActionLink;

public class PropertyHyperlink extends ActionLink {
  private final Object value;

  public PropertyHyperlink(Object value, long key) {
    super(String.valueOf(value));
    this.value = value;
  }

  public Object getValue() {
    return value;
  }
}
