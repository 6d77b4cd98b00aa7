// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.g.B.B.plugin.ui;

public class ConsumerRunnable implements com.g.B.B.plugin.ui.AppTask {
    public void run(com.intellij.openapi.application.Application application) {}
    public ConsumerRunnable() {
    }
    public ConsumerRunnable(Object p0, Object p1) {
    }
}
