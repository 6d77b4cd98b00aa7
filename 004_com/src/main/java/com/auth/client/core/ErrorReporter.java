// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.client.core;

public class ErrorReporter {
    public ErrorReporter() {
    }
    public <T> T report(Object p0, boolean p1) {
        return null;
    }
}
