// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class Guard {
    public Guard() {
    }
    public static void check() {
    }
}
