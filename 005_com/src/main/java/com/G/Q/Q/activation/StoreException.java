// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class StoreException extends RuntimeException {
    public StoreException() {
    }
    public StoreException(Object p0, Object p1) {
        super(String.valueOf(p0));
    }
}
