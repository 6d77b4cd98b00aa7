// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.plugin.core;

public class Fields {
    public Fields() {
    }
    public static com.auth.plugin.core.Fields fromId(char p0, Object p1, short p2, int p3) {
        return null;
    }
    public String getName() {
        return null;
    }
}
