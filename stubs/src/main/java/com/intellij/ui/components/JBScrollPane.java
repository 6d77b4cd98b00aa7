// Stand-in for the host platform's JBScrollPane: declared from how the licensing parts call it.
package com.intellij.ui.components;

public class JBScrollPane extends javax.swing.JScrollPane {
    public JBScrollPane() {
    }
    public JBScrollPane(java.awt.Component view) {
        super(view);
    }
    public JBScrollPane(java.awt.Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);
    }
}
