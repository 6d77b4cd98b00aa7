// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class KeyLicense {
    public KeyLicense() {
    }
    public KeyLicense(Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6) {
    }
    public String getCode() {
        return null;
    }
    public <T> T getEnd() {
        return null;
    }
    public <T> T getHolder() {
        return null;
    }
    public <T> T getStart() {
        return null;
    }
}
