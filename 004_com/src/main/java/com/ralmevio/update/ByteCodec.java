// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.ralmevio.update;

public class ByteCodec {
    public ByteCodec() {
    }
    public static com.ralmevio.update.ByteCodec decode(long p0) {
        return null;
    }
    public String decode(Object p0, Object p1, Object p2) {
        return null;
    }
    public static int primaryFlag() {
        return 0;
    }
    public static int secondaryFlag() {
        return 0;
    }
}
