// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.core.base.ui;

public class PluginListRenderer implements javax.swing.ListCellRenderer {
    public java.awt.Component getListCellRendererComponent(javax.swing.JList list, Object value, int index, boolean selected, boolean focused) {
        return null;
    }
    public PluginListRenderer() {
    }
    public PluginListRenderer(char p0, short p1, Object p2, int p3) {
    }
    public java.awt.Component buildRow(Object p0, Object p1, int p2, boolean p3, long p4, boolean p5) {
        return null;
    }
}
