// Stand-in for the generated model's look-up of members by number, used by the licensing code's string hiding: no number resolves, nothing is decoded.
package com.jetbrains.codeWithMe.model;

public class MemberLookup {
    public MemberLookup() {
    }
    public static Object[] args(Object... values) {
        return values;
    }
    public static java.lang.reflect.Field field(long p0, long p1) {
        return null;
    }
    public static java.lang.reflect.Method method(long p0, long p1) {
        return null;
    }
    public static Object[] noArgs() {
        return null;
    }
}
