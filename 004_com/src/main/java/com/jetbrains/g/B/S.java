// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.g.B;

public class S<P0> {
    public S(P0 value) { this.value = value; }
    public P0 value;
    public S() {
    }
}
