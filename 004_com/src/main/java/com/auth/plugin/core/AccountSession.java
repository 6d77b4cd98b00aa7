// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.plugin.core;

public class AccountSession {
    public AccountSession() {
    }
    public com.auth.plugin.core.AccountUser getUser() {
        return null;
    }
}
