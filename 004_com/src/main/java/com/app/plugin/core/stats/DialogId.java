// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.plugin.core.stats;

public class DialogId {
    public static final DialogId StartTrialDialog = new DialogId();
    public DialogId() {
    }
}
