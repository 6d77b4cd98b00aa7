// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.core.base.ui;

public class ReportAction {
    public ReportAction() {
    }
    public ReportAction(Object p0) {
    }
}
