// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class HyperlinkHandler implements javax.swing.event.HyperlinkListener {
    public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent e) {
    }
    public HyperlinkHandler() {
    }
    public HyperlinkHandler(Object p0, Object p1) {
    }
}
