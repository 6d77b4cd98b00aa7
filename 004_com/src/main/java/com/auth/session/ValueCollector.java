// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class ValueCollector implements com.auth.session.Visitor {
    public Object value;
    public ValueCollector() {
    }
    public ValueCollector(Object p0, Object p1) {
    }
}
