// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.ls.http;

public class UserAgentProvider {
    public UserAgentProvider() {
    }
    public static String get() {
        return null;
    }
}
