// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.product.ide.licensing;

public interface Handle<P0> {
    default void accept() {
    }
    default <T> T getLicense() {
        return null;
    }
    default void load() {
    }
    default void release() {
    }
}
