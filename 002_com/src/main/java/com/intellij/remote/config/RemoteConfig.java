// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.remote.config;

public class RemoteConfig {
    public RemoteConfig() {
    }
}
