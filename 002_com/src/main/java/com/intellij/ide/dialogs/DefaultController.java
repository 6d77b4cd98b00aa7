// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.dialogs;

public class DefaultController implements com.intellij.ide.dialogs.Controller {
    public DefaultController() {
    }
    public DefaultController(long p0, Object p1) {
    }
}
