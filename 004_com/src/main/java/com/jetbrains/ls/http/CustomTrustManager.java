// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.ls.http;

public class CustomTrustManager implements javax.net.ssl.TrustManager {
    public CustomTrustManager() {
    }
}
