// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.client.core.crypto;

public class Crypto {
    public Crypto() {
    }
    public static String decrypt(Object p0, long p1, Object p2) {
        return null;
    }
}
