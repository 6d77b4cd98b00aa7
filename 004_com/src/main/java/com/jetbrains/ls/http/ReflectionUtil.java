// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.ls.http;

public class ReflectionUtil {
    public ReflectionUtil() {
    }
    public static java.util.List<com.jetbrains.ls.http.Property> properties(Object p0) {
        return null;
    }
}
