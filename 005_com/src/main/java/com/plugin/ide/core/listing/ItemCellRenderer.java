// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.plugin.ide.core.listing;

public class ItemCellRenderer implements javax.swing.ListCellRenderer {
    public java.awt.Component getListCellRendererComponent(javax.swing.JList list, Object value, int index, boolean selected, boolean focused) {
        return null;
    }
    public ItemCellRenderer() {
    }
    public ItemCellRenderer(Object p0, long p1, char p2) {
    }
    public java.awt.Component render(Object p0, Object p1, long p2, int p3, boolean p4, boolean p5) {
        return null;
    }
}
