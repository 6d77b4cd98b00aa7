// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.plugin.ide.core.listing;

public class DetailCloseHandler implements java.util.function.Function {
    public Object apply(Object t) {
        return null;
    }
    public DetailCloseHandler() {
    }
    public DetailCloseHandler(Object p0) {
    }
}
