// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.onboarding.dialogs.model;

public class UntitledItem {
    public UntitledItem() {
    }
}
