// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.ls.http;

public class ProxyResolver {
    /** Finds no proxy: this host connects directly. */
    public static java.net.Proxy resolve(java.net.URL url) throws java.io.IOException { return null; }
    public ProxyResolver() {
    }
}
