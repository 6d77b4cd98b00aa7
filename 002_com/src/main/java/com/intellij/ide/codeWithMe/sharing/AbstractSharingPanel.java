// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.codeWithMe.sharing;

public class AbstractSharingPanel {
    public AbstractSharingPanel() {
    }
    public AbstractSharingPanel(int p0, Object p1, Object p2, short p3, char p4, Object p5, Object p6) {
    }
    public void refresh() {
    }
}
