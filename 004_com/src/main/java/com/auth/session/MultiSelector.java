// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class MultiSelector implements com.auth.session.Visitor {
    public MultiSelector() {
    }
    public MultiSelector(Object p0, Object p1) {
    }
    public <T> T result() {
        return null;
    }
}
