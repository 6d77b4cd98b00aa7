// Stand-in for the host platform's EdtInvocationManager: declared from how the licensing parts call it.
package com.intellij.util.ui;

public class EdtInvocationManager {
    public EdtInvocationManager() {
    }
    public static <T> T invokeAndWaitIfNeeded(Runnable p0) {
        return null;
    }
}
