// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.codewithme.sharing.model;

public class SharingModel {
    public SharingModel() {
    }
}
