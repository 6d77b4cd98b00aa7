// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.ui;

public class NoticeLinkListener implements javax.swing.event.HyperlinkListener {
  public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent e) {
  }
  public NoticeLinkListener() {
  }
  public NoticeLinkListener(Object p0, Object p1) {
  }
}
