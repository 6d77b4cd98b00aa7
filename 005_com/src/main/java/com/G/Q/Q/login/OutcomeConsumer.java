// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public interface OutcomeConsumer {
    default void handle(Object outcome) {}
}
