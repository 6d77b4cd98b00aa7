// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.vendor.ide.plugin.activation;

public class DateQuery {
    public DateQuery() {
    }
    public DateQuery(Object p0) {
    }
}
