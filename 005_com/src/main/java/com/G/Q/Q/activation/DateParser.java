// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class DateParser {
    public DateParser() {
    }
    public static int codeOf(Object p0) {
        return 0;
    }
    public static <T> T extract(Object p0) {
        return null;
    }
    public static java.util.Date parse(Object p0) {
        return null;
    }
}
