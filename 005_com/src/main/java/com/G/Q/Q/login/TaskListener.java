// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public interface TaskListener {
    default void onOutcome(com.G.Q.Q.activation.Outcome<com.G.Q.Q.listing.Account> outcome, long key, char keyPart) {}
    default void onFinished(long key, char keyPart, boolean cancelled) {}
    default void onTaskChanged(long key, com.G.Q.Q.login.BackgroundTask task) {}
}
