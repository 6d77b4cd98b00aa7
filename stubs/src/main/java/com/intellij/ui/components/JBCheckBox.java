// Stand-in for the host platform's JBCheckBox: declared from how the licensing parts call it.
package com.intellij.ui.components;

public class JBCheckBox {
    public JBCheckBox() {
    }
    public JBCheckBox(Object p0) {
    }
    public void addChangeListener(java.util.function.Function p0) {
    }
    public boolean isSelected() {
        return false;
    }
    public void setBorder(Object p0) {
    }
    public void setTextIcon(Object p0) {
    }
}
