// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.plugin.license;

public class Worker implements com.auth.client.core.Worker {
    public Worker() {
    }
    public <T> T getDate() {
        return null;
    }
    public com.auth.plugin.license.Fields getFields() {
        return null;
    }
}
