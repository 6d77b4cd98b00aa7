// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class ClientInfo {
    public ClientInfo() {
    }
    public static com.jetbrains.G.g.u current() {
        return null;
    }
}
