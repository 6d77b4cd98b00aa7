// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class LicenseDates {
    public LicenseDates() {
    }
    public LicenseDates(Object p0, Object p1, Object p2, boolean p3) {
    }
}
