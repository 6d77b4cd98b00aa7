// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.G.g;

public class GC<P0, P1> {
    public GC(P0 g, P1 G) { this.g = g; this.G = G; }
    public P1 G;
    public P0 g;
    public GC() {
    }
}
