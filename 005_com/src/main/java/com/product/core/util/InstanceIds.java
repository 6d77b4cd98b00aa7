// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.product.core.util;

public class InstanceIds {
    public InstanceIds() {
    }
    public static <T> T compute(long p0, Object p1) {
        return null;
    }
}
