package com.intellij.ide.codeWithMe.sharing;

import javax.swing.AbstractAction;
import java.awt.event.ActionEvent;

public class ConnectionAction extends AbstractAction {
  private final Object target;
  private final Object handler;

  public ConnectionAction(Object target, Object handler) {
    this.target = target;
    this.handler = handler;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (handler instanceof Runnable) ((Runnable)handler).run();
  }
}
