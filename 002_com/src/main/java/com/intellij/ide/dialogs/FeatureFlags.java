// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.dialogs;

public class FeatureFlags {
    public FeatureFlags() {
    }
    public static boolean isEnabled() {
        return false;
    }
    public static boolean isSet() {
        return false;
    }
}
