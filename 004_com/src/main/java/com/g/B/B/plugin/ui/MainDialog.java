// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.g.B.B.plugin.ui;

public class MainDialog {
    public MainDialog() {
    }
    public MainDialog(char p0, short p1, Object p2, int p3) {
    }
    public java.awt.Dimension getPreferredSize() {
        return null;
    }
    public java.awt.Window getWindow() {
        return null;
    }
    public void open(char p0, short p1, int p2) {
    }
    public void pack() {
    }
    public <T> T selectProduct(Object p0, long p1) {
        return null;
    }
    public void setModal(boolean p0) {
    }
    public void setSize(int p0, int p1) {
    }
    public void setTitle(Object p0) {
    }
}
