// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.licensing;

public class Node2 {
    public Node2() {
    }
}
