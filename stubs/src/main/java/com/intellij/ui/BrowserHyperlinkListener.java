// Stand-in for the host platform's BrowserHyperlinkListener: declared from how the dialogs of 002_com call it.
package com.intellij.ui;

public class BrowserHyperlinkListener implements javax.swing.event.HyperlinkListener {
    public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent e) {
    }
    public BrowserHyperlinkListener() {
    }
}
