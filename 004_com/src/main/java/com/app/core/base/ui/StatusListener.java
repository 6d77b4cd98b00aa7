// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.core.base.ui;

public class StatusListener {
    public StatusListener() {
    }
    public void show(Object p0) {
    }
    public void update(boolean p0, long p1) {
    }
}
