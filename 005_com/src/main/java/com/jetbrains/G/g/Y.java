// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.G.g;

public class Y extends RuntimeException {
    public Y() {
    }
}
