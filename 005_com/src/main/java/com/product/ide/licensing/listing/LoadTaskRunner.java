// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.product.ide.licensing.listing;

public class LoadTaskRunner {
    public LoadTaskRunner() {
    }
    public static void start(Object p0, long p1, char p2) {
    }
}
