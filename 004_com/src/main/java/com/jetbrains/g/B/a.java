// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.g.B;

public class a<P0, P1> {
    public a(P0 g, P1 B) { this.g = g; this.B = B; }
    public P1 B;
    public P0 g;
    public a() {
    }
}
