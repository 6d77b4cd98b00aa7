// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public interface Status {
    Status DEFERRED = null;
    Status FAILED = null;
    Status OK = null;
    default boolean isAcceptable() {
        return false;
    }
}
