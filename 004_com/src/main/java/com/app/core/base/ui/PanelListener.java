// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.core.base.ui;

public class PanelListener implements java.util.function.Function {
    public Object apply(Object t) {
        return null;
    }
    public PanelListener() {
    }
    public PanelListener(Object p0) {
    }
}
