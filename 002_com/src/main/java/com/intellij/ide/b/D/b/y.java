// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.b.D.b;

public class y {
    private volatile int flags;
    private volatile int rows;

    public int G() {
        return flags;
    }

    public int r() {
        return rows;
    }
}
