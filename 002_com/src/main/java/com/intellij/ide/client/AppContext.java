// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.client;

public class AppContext {
    public AppContext() {
    }
    public static <T> T get() {
        return null;
    }
}
