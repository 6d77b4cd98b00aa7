package com.intellij.ide.b.D;

public class GQ extends javax.swing.JPanel {
  private final a renderer;

  public GQ(a renderer, java.awt.LayoutManager layout) {
    super(layout);
    this.renderer = renderer;
  }
}
