// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.core.base.ui;

public class PluginListModel extends javax.swing.AbstractListModel<com.app.core.base.Fields> implements java.util.function.Function {
    public Object apply(Object t) {
        return null;
    }
    public int getSize() { return 0; }
    public com.app.core.base.Fields getElementAt(int index) { return null; }
    public PluginListModel() {
    }
    public PluginListModel(Object p0, long p1) {
    }
    public com.app.core.base.Fields getFieldAt(long p0, int p1) {
        return null;
    }
    public void select(char p0, short p1, Object p2, int p3) {
    }
}
