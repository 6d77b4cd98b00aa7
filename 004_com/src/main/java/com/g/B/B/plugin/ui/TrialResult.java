// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.g.B.B.plugin.ui;

public class TrialResult {
    public Object asset;
    public Object license;
    public TrialResult() {
    }
    public TrialResult(Object p0, Object p1) {
    }
}
