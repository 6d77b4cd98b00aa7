// Stand-in for the host platform's JBCheckBox: declared from how the licensing parts call it.
package com.intellij.ui.components;

public class JBCheckBox extends javax.swing.JCheckBox {
    public JBCheckBox(String text) { super(text); }
    public void setTextIcon(javax.swing.Icon icon) { setIcon(icon); }
    public void setTextIcon(Object p0) {
    }
}
