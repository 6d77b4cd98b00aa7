// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.vendor.ide.plugin.activation;

public class FlagQuery {
    public FlagQuery() {
    }
    public FlagQuery(Object p0, Object p1) {
    }
}
