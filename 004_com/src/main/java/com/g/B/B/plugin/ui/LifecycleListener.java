// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.g.B.B.plugin.ui;

public class LifecycleListener implements com.intellij.ide.AppLifecycleListener {
    public LifecycleListener() {
    }
    public LifecycleListener(Object p0) {
    }
}
