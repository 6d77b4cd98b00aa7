// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.g.B.B.plugin.ui;

public class QueryDialogs {
    public QueryDialogs() {
    }
    public static boolean matchesLicenseType(char p0, short p1, int p2, Object p3) {
        return false;
    }
}
