// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.b.D.b;

/** The state of a licence list the dialog shows: its flags, as the licensing code sets them. */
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
