// Stand-in for the platform's panel with a typed fluent API; a plain JPanel here.
package com.intellij.ui.components;

import java.awt.LayoutManager;
import javax.swing.JPanel;

public class JBPanel<T extends JBPanel<T>> extends JPanel {
  public JBPanel() { super(); }
  public JBPanel(LayoutManager layout) { super(layout); }
}
