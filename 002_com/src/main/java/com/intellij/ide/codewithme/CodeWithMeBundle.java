// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.codewithme;

public class CodeWithMeBundle {
    public CodeWithMeBundle() {
    }
    public static <T> T message(Object p0, long p1, Object p2) {
        return null;
    }
}
