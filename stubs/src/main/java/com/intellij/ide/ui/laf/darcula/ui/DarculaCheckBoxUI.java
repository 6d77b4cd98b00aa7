// Stand-in for the host platform's DarculaCheckBoxUI: declared from how the dialogs of 002_com call it.
package com.intellij.ide.ui.laf.darcula.ui;

public interface DarculaCheckBoxUI {
    default <T> T getTextRect(Object p0) {
        return null;
    }
}
