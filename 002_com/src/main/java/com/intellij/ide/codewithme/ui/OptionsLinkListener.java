// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.codewithme.ui;

public class OptionsLinkListener implements javax.swing.event.HyperlinkListener {
    public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent e) {
    }
    public OptionsLinkListener() {
    }
    public OptionsLinkListener(Object p0) {
    }
}
