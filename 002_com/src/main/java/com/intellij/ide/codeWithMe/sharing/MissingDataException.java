// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.codeWithMe.sharing;

public class MissingDataException extends RuntimeException {
    public MissingDataException() {
    }
    public MissingDataException(Object p0, long p1) {
        super(String.valueOf(p0));
    }
}
