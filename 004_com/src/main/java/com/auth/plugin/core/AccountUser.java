// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.plugin.core;

public class AccountUser {
    public AccountUser() {
    }
    public String getLogin() {
        return null;
    }
}
