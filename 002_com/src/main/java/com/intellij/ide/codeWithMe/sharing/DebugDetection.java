// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.codeWithMe.sharing;

public class DebugDetection {
    public DebugDetection() {
    }
    public static boolean isActive() {
        return false;
    }
    public static boolean isEnabled() {
        return false;
    }
}
