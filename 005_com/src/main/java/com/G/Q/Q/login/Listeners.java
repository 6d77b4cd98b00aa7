// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public interface Listeners {
    default void add(Object p0, long p1) {
    }
    default void addListener(Object p0, long p1) {
    }
    default <T> T addStateListener(long p0, char p1, java.util.function.Consumer p2) {
        return null;
    }
    default void configure(boolean p0, long p1, char p2, Object p3) {
    }
    default void fire(boolean p0, long p1, char p2, Object p3) {
    }
    default com.G.Q.Q.activation.Deferred2 loadAccountsAsync() {
        return null;
    }
    default void selectProfile(Object p0, long p1) {
    }
}
