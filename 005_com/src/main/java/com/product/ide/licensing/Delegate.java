// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.product.ide.licensing;

public class Delegate {
    public Delegate() {
    }
    public static com.product.ide.licensing.Delegate byCode(Object p0, long p1, char p2) {
        return null;
    }
    public String getName() {
        return null;
    }
}
