// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class RecordFactory {
    public RecordFactory() {
    }
    public static <T> T create(Object p0, Object p1, Object p2, Object p3, Object p4, Object p5) {
        return null;
    }
    public <T> T getLicense() {
        return null;
    }
    public <T> T setLicense(Object p0) {
        return null;
    }
}
