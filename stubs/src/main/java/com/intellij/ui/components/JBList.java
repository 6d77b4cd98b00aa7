// Stand-in for the host platform's JBList: declared from how the licensing parts call it.
package com.intellij.ui.components;

public class JBList<P0> extends javax.swing.JList<P0> {
    public JBList(javax.swing.ListModel<P0> model) { super(model); }
    public JBList() {
    }
    public JBList(Object p0) {
    }
    public <T> T setExpandableItemsEnabled(boolean p0) {
        return null;
    }
}
