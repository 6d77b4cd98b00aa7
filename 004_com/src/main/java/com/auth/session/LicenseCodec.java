// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class LicenseCodec {
    public LicenseCodec() {
    }
    public static char checkChar(Object p0) {
        return '\0';
    }
    public static <T> T parse(Object p0) {
        return null;
    }
    public static java.util.Date parseDate(Object p0) {
        return null;
    }
    public static char typeChar(Object p0) {
        return '\0';
    }
}
