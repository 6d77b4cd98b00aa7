// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class FieldDocumentListener implements javax.swing.event.DocumentListener {
    public void insertUpdate(javax.swing.event.DocumentEvent e) {
    }
    public void removeUpdate(javax.swing.event.DocumentEvent e) {
    }
    public void changedUpdate(javax.swing.event.DocumentEvent e) {
    }
    public FieldDocumentListener() {
    }
    public FieldDocumentListener(Object p0, Object p1) {
    }
}
