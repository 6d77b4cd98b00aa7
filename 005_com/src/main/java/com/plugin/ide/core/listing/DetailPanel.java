// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.plugin.ide.core.listing;

public class DetailPanel extends javax.swing.JPanel implements com.intellij.openapi.Disposable {
    public void dispose() {
    }
    public void attach(Object listener, long key) {}
    public void attach(java.util.function.Consumer<Object> listener, long key) {}
    public DetailPanel() {
    }
    public DetailPanel(Object p0, Object p1, long p2, Object p3, Object p4) {
    }
    public <T> T getContent() {
        return null;
    }
}
