// Stand-in for the platform's start-up phases: this host is fully started once it runs parts' code.
package com.intellij.diagnostic;

public enum LoadingState {
    APP_STARTED, APP_READY;

    public boolean isOccurred() {
        return true;
    }
}
