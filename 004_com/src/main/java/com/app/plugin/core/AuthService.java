// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.plugin.core;

public class AuthService {
    public AuthService() {
    }
    public static com.app.plugin.core.AuthService getInstance() {
        return null;
    }
    public com.app.plugin.core.ProductInfo getProduct() {
        return null;
    }
    public com.app.plugin.core.UrlProvider urls() {
        return null;
    }
}
