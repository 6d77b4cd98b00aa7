// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.plugin.core;

public class ProductInfo {
    public ProductInfo() {
    }
    public int getVersionCode() {
        return 0;
    }
}
