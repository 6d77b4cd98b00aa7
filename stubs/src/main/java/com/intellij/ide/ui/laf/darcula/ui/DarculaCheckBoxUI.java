// Stand-in for the platform's check-box look: where the text of a check box is drawn.
package com.intellij.ide.ui.laf.darcula.ui;

import javax.swing.AbstractButton;
import javax.swing.plaf.basic.BasicCheckBoxUI;
import java.awt.Rectangle;

public class DarculaCheckBoxUI extends BasicCheckBoxUI {
  /** The text's rectangle: right of the box icon. */
  public Rectangle getTextRect(Object component) {
    if (!(component instanceof AbstractButton)) return new Rectangle();
    AbstractButton b = (AbstractButton)component;
    int iconWidth = getDefaultIcon() != null ? getDefaultIcon().getIconWidth() : 0;
    int x = iconWidth + b.getIconTextGap();
    return new Rectangle(x, 0, Math.max(0, b.getWidth() - x), b.getHeight());
  }
}
