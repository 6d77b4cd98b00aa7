// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.g.B.B.plugin.ui;

public class UpgradeDialog {
    public UpgradeDialog() {
    }
    public UpgradeDialog(long p0, Object p1) {
    }
    public static boolean shouldShow(long p0, Object p1) {
        return false;
    }
    public <T> T show() {
        return null;
    }
}
