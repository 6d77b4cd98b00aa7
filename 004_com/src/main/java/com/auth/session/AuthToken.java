// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class AuthToken {
    public AuthToken() {
    }
    public static com.g.B.B.plugin.ui.UserInfo parseAccount(Object p0) {
        return null;
    }
    public com.g.B.B.plugin.ui.UserInfo toAccount() {
        return null;
    }
}
