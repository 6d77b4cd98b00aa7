// Stand-in for the platform's Swing helpers: a read-only HTML viewer.
package com.intellij.util.ui;

import javax.swing.JEditorPane;

public class SwingHelper {
  public static class HtmlViewerBuilder {
    public JEditorPane create() {
      JEditorPane pane = new JEditorPane("text/html", "");
      pane.setEditable(false);
      pane.setOpaque(false);
      return pane;
    }
  }
}
