// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class ErrorHandler {
    public ErrorHandler() {
    }
    public void handle(Object p0, Object p1) {
    }
}
