// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.g.B.B.plugin.ui;

public class NameValue {
    public NameValue() {
    }
    public NameValue(Object p0, Object p1) {
    }
}
