// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class CallbackWrapper implements com.auth.plugin.core.ActionCallback {
    public CallbackWrapper() {
    }
    public CallbackWrapper(Object p0, Object p1) {
    }
}
