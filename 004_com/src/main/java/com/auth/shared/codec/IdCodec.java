// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.shared.codec;

public class IdCodec {
    public IdCodec() {
    }
    public static <T> T decodeId(Object p0, long p1) {
        return null;
    }
}
