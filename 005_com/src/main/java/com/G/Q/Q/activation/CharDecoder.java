// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class CharDecoder {
    public CharDecoder() {
    }
    public static char decode(Object p0) {
        return '\0';
    }
}
