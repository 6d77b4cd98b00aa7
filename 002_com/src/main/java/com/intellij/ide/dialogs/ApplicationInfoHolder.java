// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.dialogs;

public class ApplicationInfoHolder {
    public ApplicationInfoHolder() {
    }
    public <T> T ordinal() {
        return null;
    }
}
