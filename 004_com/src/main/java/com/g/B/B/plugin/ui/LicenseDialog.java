// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.g.B.B.plugin.ui;

public class LicenseDialog {
    public LicenseDialog() {
    }
    public LicenseDialog(Object p0) {
    }
    public int getExitCode() {
        return 0;
    }
    public com.g.B.B.plugin.ui.ActivationResult getResult() {
        return null;
    }
    public java.awt.Dimension getSize() {
        return null;
    }
    public void pack() {
    }
    public void setModal(boolean p0) {
    }
    public void setResizable(boolean p0) {
    }
    public void setSize(int p0, int p1) {
    }
    public void show() {
    }
}
