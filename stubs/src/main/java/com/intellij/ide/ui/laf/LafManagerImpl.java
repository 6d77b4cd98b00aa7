// Stand-in for the host platform's LafManagerImpl: declared from how the licensing parts call it.
package com.intellij.ide.ui.laf;

public class LafManagerImpl {
    public LafManagerImpl() {
    }
    public static void installMacOSXFonts(Object p0) {
    }
}
