// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.core.events;

public class QuotaErrorEvent {
    public QuotaErrorEvent() {
    }
}
