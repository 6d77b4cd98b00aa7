// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.codeWithMe.sharing;

public class RemoteProxyBase {
    public RemoteProxyBase() {
    }
    public static boolean isEnabled() {
        return false;
    }
    public static boolean isSuspended() {
        return false;
    }
    public static boolean primaryState() {
        return false;
    }
    public static boolean secondaryState() {
        return false;
    }
}
