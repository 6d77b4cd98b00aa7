// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.dialogs;

public interface ExitHandler {
    default void confirmAndExit(int status, com.intellij.ide.dialogs.Session session, short exitCodeTimeout, char finishProgressBarTimeout) {
    }
}
