// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.g.B;

public class g2 {
    public g2() {
    }
}
