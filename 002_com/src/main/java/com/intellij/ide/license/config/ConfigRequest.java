// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.license.config;

public class ConfigRequest {
    public ConfigRequest() {
    }
    public ConfigRequest(Object p0, Object p1, long p2, Object p3) {
    }
}
