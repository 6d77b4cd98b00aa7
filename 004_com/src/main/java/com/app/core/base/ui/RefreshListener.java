// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.core.base.ui;

public class RefreshListener {
    public RefreshListener() {
    }
    public RefreshListener(Object p0, Object p1) {
    }
}
