// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class ConsentWrapperSupplier extends com.intellij.openapi.ui.DialogWrapper {
    public ConsentWrapperSupplier(Object listeners, long key, Object context, String version) { super(false); }
    @Override protected javax.swing.JComponent createCenterPanel() { return null; }
}
