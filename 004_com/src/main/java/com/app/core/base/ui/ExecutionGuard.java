// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.core.base.ui;

public class ExecutionGuard extends javax.swing.JPanel implements com.intellij.openapi.Disposable {
    public void dispose() {
    }
    public void bind(Object listener, long key) {}
    public void bind(java.util.function.Consumer<Object> listener, long key) {}
    public ExecutionGuard() {
    }
    public ExecutionGuard(Object p0, Object p1, Object p2, Object p3, long p4) {
    }
    public <T> T findComponent(char p0, short p1, int p2) {
        return null;
    }
}
