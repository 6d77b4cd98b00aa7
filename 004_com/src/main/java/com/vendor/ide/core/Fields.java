// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.vendor.ide.core;

public class Fields {
    public Fields() {
    }
    public String getCode() {
        return null;
    }
}
