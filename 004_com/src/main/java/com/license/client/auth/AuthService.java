// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.license.client.auth;

public class AuthService {
    public AuthService() {
    }
    public static com.license.client.auth.AuthService getInstance() {
        return null;
    }
    public com.auth.session.LicenseManager getLicenseManager() {
        return null;
    }
    public static void setMarker(Object p0) {
    }
}
