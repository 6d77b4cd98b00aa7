// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.dialogs;

public class NotificationConfig implements com.intellij.ide.license.model.LicenseInfo {
    public NotificationConfig() {
    }
    public NotificationConfig(Object p0, Object p1, Object p2, Object p3, Object p4) {
    }
}
