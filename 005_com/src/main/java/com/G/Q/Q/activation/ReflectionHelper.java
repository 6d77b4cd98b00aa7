// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class ReflectionHelper {
    public ReflectionHelper() {
    }
    public static Object[] args(Object... args) {
        return args;
    }
    public static Object[] argumentsOf(Object... args) {
        return args;
    }
    public static java.lang.reflect.Field field(long id, long key) {
        return null;
    }
    public static java.lang.reflect.Method findMethod(long id, long key) {
        return null;
    }
    public static java.lang.reflect.Method lookup(long id, long key) {
        return null;
    }
    public static java.lang.reflect.Method method(long id, long key) {
        return null;
    }
    public static Object[] noArgs(Object... args) {
        return args;
    }
    public static Object[] noArguments(Object... args) {
        return args;
    }
    public static Object[] pack(Object... args) {
        return args;
    }
    public static java.lang.reflect.Method resolve(long id, long key) {
        return null;
    }
    public static java.lang.reflect.Method resolveMethod(long id, long key) {
        return null;
    }
}
