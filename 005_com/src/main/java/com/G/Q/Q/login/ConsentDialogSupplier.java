// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class ConsentDialogSupplier extends com.intellij.openapi.ui.DialogWrapper {
    public ConsentDialogSupplier(long key, String agreementText, Object consent) { super(false); }
    @Override protected javax.swing.JComponent createCenterPanel() { return null; }
}
