// Stand-in for the host platform's SeparatorWithText: declared from how the licensing parts call it.
package com.intellij.ui;

public class SeparatorWithText extends javax.swing.JComponent {
    public SeparatorWithText() {
    }
    public void setCaption(Object p0) {
    }
    public void setCaptionCentered(boolean p0) {
    }
}
