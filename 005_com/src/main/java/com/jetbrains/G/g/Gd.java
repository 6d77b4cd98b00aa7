// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.G.g;

public class Gd<P0> {
    public Gd(P0 value) { this.value = value; }
    public P0 value;
    public Gd() {
    }
}
