// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.core;

public class BrowserException extends RuntimeException {
    public BrowserException() {
    }
}
