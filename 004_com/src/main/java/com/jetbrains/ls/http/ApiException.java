// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.ls.http;

public class ApiException extends RuntimeException {
    public ApiException() {
    }
    public ApiException(Object p0, Object p1) {
        super(String.valueOf(p0));
    }
    public ApiException(Object p0) {
        super(String.valueOf(p0));
    }
}
