// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.ls.http;

public class TlsSocketFactory extends javax.net.ssl.SSLSocketFactory {
    public String[] getDefaultCipherSuites() { return new String[0]; }
    public String[] getSupportedCipherSuites() { return new String[0]; }
    public java.net.Socket createSocket(java.net.Socket s, String host, int port, boolean autoClose) throws java.io.IOException { throw new java.io.IOException("no socket factory"); }
    public java.net.Socket createSocket(String host, int port) throws java.io.IOException { throw new java.io.IOException("no socket factory"); }
    public java.net.Socket createSocket(String host, int port, java.net.InetAddress localHost, int localPort) throws java.io.IOException { throw new java.io.IOException("no socket factory"); }
    public java.net.Socket createSocket(java.net.InetAddress host, int port) throws java.io.IOException { throw new java.io.IOException("no socket factory"); }
    public java.net.Socket createSocket(java.net.InetAddress address, int port, java.net.InetAddress localAddress, int localPort) throws java.io.IOException { throw new java.io.IOException("no socket factory"); }
    public TlsSocketFactory() {
    }
    public TlsSocketFactory(Object p0, boolean p1) {
    }
}
