// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.licensing.core;

public interface Fields {
    default String getKey() {
        return null;
    }
}
