// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.dialogs;

public class OnboardingPanel extends javax.swing.JComponent {
    public OnboardingPanel() {
    }
    public OnboardingPanel(Object p0, long p1) {
    }
    public OnboardingPanel(int p0, short p1, Object p2, char p3) {
    }
    public void setOpaque(boolean p0) {
    }
    public void setVisible(boolean p0) {
    }
}
