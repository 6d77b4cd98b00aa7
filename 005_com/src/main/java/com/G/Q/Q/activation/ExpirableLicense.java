// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public interface ExpirableLicense {
    static <T> T fromString(Object p0) {
        return null;
    }
    default <T> T toStoredString() {
        return null;
    }
}
