// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.licensing.core;

public class PendingHandler extends RuntimeException {
    public PendingHandler() {
    }
    public PendingHandler(Object p0) {
        super(String.valueOf(p0));
    }
}
