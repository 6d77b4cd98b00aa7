// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class UnexpectedTokenException extends RuntimeException {
    public UnexpectedTokenException() {
    }
    public UnexpectedTokenException(Object p0) {
        super(String.valueOf(p0));
    }
}
