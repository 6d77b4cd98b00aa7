// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.plugin.ide.core.listing;

public class ItemListModel extends javax.swing.AbstractListModel {
    public int getSize() { return 0; }
    public Object getElementAt(int index) { return null; }
    public ItemListModel() {
    }
    public ItemListModel(Object p0, long p1, char p2) {
    }
    public com.plugin.ide.core.Delegate getItem(long p0, int p1) {
        return null;
    }
}
