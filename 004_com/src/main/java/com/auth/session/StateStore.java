// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class StateStore {
    public StateStore() {
    }
    public <T> T clear() {
        return null;
    }
    public void save(Object p0) {
    }
}
