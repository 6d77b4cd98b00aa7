// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class JsonFailure extends RuntimeException {
    public JsonFailure() {
    }
    public JsonFailure(Object p0) {
        super(String.valueOf(p0));
    }
}
