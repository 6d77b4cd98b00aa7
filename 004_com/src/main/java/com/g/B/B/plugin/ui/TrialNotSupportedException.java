// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.g.B.B.plugin.ui;

public class TrialNotSupportedException extends RuntimeException {
    public TrialNotSupportedException() {
    }
    public TrialNotSupportedException(Object p0) {
        super(String.valueOf(p0));
    }
}
