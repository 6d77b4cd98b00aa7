// Stand-in for the platform's splitter: two components side by side or one above the other, split at a proportion.
package com.intellij.openapi.ui;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class Splitter extends JSplitPane {
  private float proportion;

  public Splitter() { this(false, 0.5f); }
  public Splitter(boolean vertical) { this(vertical, 0.5f); }
  public Splitter(boolean vertical, float proportion) {
    super(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
    this.proportion = proportion;
    setResizeWeight(proportion);
  }
  public JComponent getFirstComponent() { return (JComponent) getLeftComponent(); }
  public void setFirstComponent(JComponent component) { setLeftComponent(component); }
  public JComponent getSecondComponent() { return (JComponent) getRightComponent(); }
  public void setSecondComponent(JComponent component) { setRightComponent(component); }
  public float getProportion() { return proportion; }
  public void setProportion(float value) { proportion = value; setResizeWeight(value); }
  public boolean isVertical() { return getOrientation() == JSplitPane.VERTICAL_SPLIT; }
  public void setOrientation(boolean vertical) { setOrientation(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT); }
}
