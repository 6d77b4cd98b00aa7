package com.intellij.ide.consent;

import com.intellij.ui.components.JBBox;

public class ConsentBox extends JBBox {
  public ConsentBox(int axis) {
    super(axis);
  }
}
