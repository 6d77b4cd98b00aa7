// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.core;

public class PendingResult {
    public PendingResult() {
    }
}
