// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.codewithme.ui;

public class WizardStepPanel extends javax.swing.JPanel {
    public WizardStepPanel() {
    }
}
