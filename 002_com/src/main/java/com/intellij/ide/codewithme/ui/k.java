// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.codewithme.ui;

public class k {
    public k() {
    }
    public k(int p0, Object p1, short p2, char p3) {
    }
}
