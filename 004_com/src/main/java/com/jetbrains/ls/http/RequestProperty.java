// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.ls.http;

public interface RequestProperty {
    default java.lang.reflect.Method getter() {
        return null;
    }
    default String name() {
        return null;
    }
}
