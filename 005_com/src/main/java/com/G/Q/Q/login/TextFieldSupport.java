// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class TextFieldSupport {
    public TextFieldSupport() {
    }
    public static void configure(Object p0) {
    }
}
