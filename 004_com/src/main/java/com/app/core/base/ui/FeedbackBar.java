// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.core.base.ui;

public class FeedbackBar extends javax.swing.JComponent {
    public FeedbackBar() {
    }
    public FeedbackBar(Object p0, long p1) {
    }
}
