// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.dialogs;

public class TicketRegistry implements javax.swing.event.HyperlinkListener {
    public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent e) {
    }
    public TicketRegistry() {
    }
    public TicketRegistry(Object p0, Object p1, Object p2) {
    }
}
