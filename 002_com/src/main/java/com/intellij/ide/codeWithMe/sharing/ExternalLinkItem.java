// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.codeWithMe.sharing;

public class ExternalLinkItem {
    public ExternalLinkItem() {
    }
    public ExternalLinkItem(Object p0, Object p1, Object p2, long p3) {
    }
}
