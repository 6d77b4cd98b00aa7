// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.jetbrains.codewithme.crypto;

public class Descriptor {
    public Descriptor() {
    }
}
