// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.codewithme.ui;

public class ControlFlags {
    public ControlFlags() {
    }
    public static int flag() {
        return 0;
    }
    public static int primary() {
        return 0;
    }
    public static int secondary() {
        return 0;
    }
}
