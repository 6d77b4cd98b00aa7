// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class DocumentHandler {
    public DocumentHandler() {
    }
    public DocumentHandler(Object p0, Object p1) {
    }
}
