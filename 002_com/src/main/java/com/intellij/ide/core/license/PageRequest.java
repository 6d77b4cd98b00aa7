// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.core.license;

public class PageRequest {
    public PageRequest() {
    }
    public PageRequest(Object p0, Object p1, long p2) {
    }
}
