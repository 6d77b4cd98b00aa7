// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.task.core.widget;

public class TaskOverlay extends javax.swing.JComponent {
    public TaskOverlay() {
    }
    public TaskOverlay(Object p0, long p1) {
    }
}
