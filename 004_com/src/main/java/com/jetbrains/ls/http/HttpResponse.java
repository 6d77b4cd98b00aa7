// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.ls.http;

public class HttpResponse<P0, P1> {
    public HttpResponse(P0 first, P1 second) { this.first = first; this.second = second; }
    public P0 body;
    public int code;
    public P0 first;
    public P1 second;
    public HttpResponse() {
    }
}
