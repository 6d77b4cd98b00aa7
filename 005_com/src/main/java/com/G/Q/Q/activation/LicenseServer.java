// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class LicenseServer {
    /** There is no licence server here: every request is refused. */
    public static com.jetbrains.ls.responses.ObtainUserIdResponse obtainUserId(String email, String password) throws java.io.IOException {
        throw new java.io.IOException("licence server refused the request");
    }
    public LicenseServer() {
    }
}
