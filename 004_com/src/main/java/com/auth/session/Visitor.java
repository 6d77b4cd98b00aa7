// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public interface Visitor {
    default <T> T acceptValue(Object p0, Object p1) {
        return null;
    }
    default <T> T enterArray(Object p0) {
        return null;
    }
    default <T> T enterObject(Object p0) {
        return null;
    }
    default <T> T exitArray(Object p0) {
        return null;
    }
    default <T> T exitObject(Object p0) {
        return null;
    }
}
