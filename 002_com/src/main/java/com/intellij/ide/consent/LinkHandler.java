// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.consent;

public class LinkHandler implements javax.swing.event.HyperlinkListener {
  public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent e) {
  }
  public LinkHandler() {
  }
  public LinkHandler(Object p0, Object p1) {
  }
}
