// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.plugin.ide.core.listing;

public class SelectionChangeHandler {
    public SelectionChangeHandler() {
    }
    public SelectionChangeHandler(Object p0, Object p1) {
    }
}
