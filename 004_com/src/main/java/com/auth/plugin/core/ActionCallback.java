// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.plugin.core;

public interface ActionCallback {
    ActionCallback EMPTY = null;
    default <T> T getScope() {
        return null;
    }
    default void run() {
    }
}
