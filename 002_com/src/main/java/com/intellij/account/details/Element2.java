// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.account.details;

public class Element2 {
    public Element2() {
    }
}
