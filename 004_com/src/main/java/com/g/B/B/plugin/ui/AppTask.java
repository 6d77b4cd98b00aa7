// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.g.B.B.plugin.ui;

public interface AppTask {
    void run(com.intellij.openapi.application.Application application);
    default void run() {}
    default <T> T run(Object p0) {
        return null;
    }
}
