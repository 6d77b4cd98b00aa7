// Stand-in for the generated model's look-up of members by number, used by the licensing code's string hiding: no number resolves, nothing is decoded.
package com.jetbrains.codeWithMe.model;

public class ReflectiveAccess {
    public ReflectiveAccess() {
    }
    public static Object[] args(Object... args) {
        return args;
    }
    /** Resolves nothing: the table of ids is not part of this tree. */
    public static java.lang.reflect.Field field(long id, long key) {
        return null;
    }
    /** Resolves nothing: the table of ids is not part of this tree. */
    public static java.lang.reflect.Method method(long id, long key) {
        return null;
    }
    public static Object[] noArgs(Object... args) {
        return args;
    }
}
