// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.vendor.security.lib.core.crypto;

public class RandomSource {
    public RandomSource() {
    }
    public static <T> T getSecureRandom() {
        return null;
    }
}
