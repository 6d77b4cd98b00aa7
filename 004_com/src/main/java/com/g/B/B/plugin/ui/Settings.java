// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.g.B.B.plugin.ui;

public class Settings {
    public Settings() {
    }
    public boolean isEnabled() {
        return false;
    }
}
