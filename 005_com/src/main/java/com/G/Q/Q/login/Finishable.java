// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public interface Finishable {
    default boolean isFinished(long p0, char p1) {
        return false;
    }
}
