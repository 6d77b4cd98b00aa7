// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class CancelLinkListener {
    public CancelLinkListener() {
    }
    public CancelLinkListener(Object p0, Object p1) {
    }
}
