// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.codewithme.ui;

public class Flags {
    public Flags() {
    }
    public static int current() {
        return 0;
    }
    public static int state() {
        return 0;
    }
}
