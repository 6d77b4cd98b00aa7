// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class LoginRequest {
    public static final LoginRequest EAP = new LoginRequest();
    public static final LoginRequest OTHER = new LoginRequest();
    public LoginRequest() {
    }
}
