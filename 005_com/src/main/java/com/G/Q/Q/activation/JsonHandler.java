// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public interface JsonHandler {
    default <T> T endArray(Object p0) {
        return null;
    }
    default <T> T endObject(Object p0) {
        return null;
    }
    default <T> T startArray(Object p0) {
        return null;
    }
    default <T> T startObject(Object p0) {
        return null;
    }
    default <T> T value(Object p0, Object p1) {
        return null;
    }
}
