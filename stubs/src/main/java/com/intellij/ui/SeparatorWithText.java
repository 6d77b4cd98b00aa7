// Stand-in for the host platform's SeparatorWithText: declared from how the licensing parts call it.
package com.intellij.ui;

public class SeparatorWithText extends javax.swing.JComponent {
    public SeparatorWithText() {
    }
    private String caption;
    private boolean captionCentered;
    public void setCaption(String caption) {
        this.caption = caption;
    }
    public String getCaption() {
        return caption;
    }
    public void setCaptionCentered(boolean captionCentered) {
        this.captionCentered = captionCentered;
    }
}
