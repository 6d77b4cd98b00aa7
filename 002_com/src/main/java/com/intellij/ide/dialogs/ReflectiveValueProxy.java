// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.dialogs;

public class ReflectiveValueProxy implements com.intellij.ide.dialogs.Controller {
    public ReflectiveValueProxy() {
    }
    public ReflectiveValueProxy(long p0, Object p1) {
    }
}
