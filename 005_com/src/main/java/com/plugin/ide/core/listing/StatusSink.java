// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.plugin.ide.core.listing;

public class StatusSink {
    public StatusSink() {
    }
    public void setMessage(Object p0) {
    }
    public void setState(long p0, char p1, boolean p2) {
    }
}
