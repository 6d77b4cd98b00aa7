// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.cwm.client;

public class ClientConnection {
    public ClientConnection() {
    }
}
