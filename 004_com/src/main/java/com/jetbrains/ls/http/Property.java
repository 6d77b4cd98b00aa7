// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.ls.http;

public class Property {
    public Property() {
    }
    public java.lang.reflect.Method getter() {
        return null;
    }
    public String name() {
        return null;
    }
}
