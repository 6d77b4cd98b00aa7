// Stand-in for the platform's toolbar of actions (Java, so Kotlin callers may use property syntax).
package com.intellij.openapi.actionSystem;

import java.awt.Component;
import java.awt.Dimension;
import javax.swing.JComponent;

public interface ActionToolbar {
  Dimension DEFAULT_MINIMUM_BUTTON_SIZE = new Dimension(22, 22);

  default JComponent getComponent() { throw new UnsupportedOperationException("a toolbar without a component"); }

  default void updateActionsImmediately() {}

  /** The component whose data context the toolbar's actions see. */
  default JComponent getTargetComponent() { return null; }

  default void setTargetComponent(JComponent component) {}

  default void setReservePlaceAutoPopupIcon(boolean reserve) {}

  /** The toolbar that a component sits in. */
  static ActionToolbar findToolbarBy(Component component) {
    Component c = component;
    while (c != null) {
      if (c instanceof ActionToolbar) return (ActionToolbar) c;
      c = c.getParent();
    }
    return null;
  }
}
