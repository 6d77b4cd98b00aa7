// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.account.policy;

public class NotificationPolicy {
    public NotificationPolicy() {
    }
}
