// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.g.B.B.plugin.ui;

public class ProductPanel {
    public ProductPanel() {
    }
    public <T> T apply(Object p0, long p1) {
        return null;
    }
}
