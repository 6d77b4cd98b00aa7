// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class DialogState implements com.G.Q.Q.login.Finishable {
    public DialogState() {
    }
    public <T> T hide(long p0) {
        return null;
    }
}
