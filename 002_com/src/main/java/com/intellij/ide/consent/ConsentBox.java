package com.intellij.ide.consent;

import com.intellij.ui.components.JBBox;

/** A box of the consent panel laid out along one axis. */
public class ConsentBox extends JBBox {
  public ConsentBox(int axis) {
    super(axis);
  }
}
