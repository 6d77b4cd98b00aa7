// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.plugin.ide.core.listing;

public class ListenerRemover {
    public ListenerRemover() {
    }
    public ListenerRemover(Object p0) {
    }
}
