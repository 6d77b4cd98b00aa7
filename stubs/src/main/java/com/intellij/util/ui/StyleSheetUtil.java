// Stand-in for the host platform's StyleSheetUtil: declared from how the dialogs of 002_com call it.
package com.intellij.util.ui;

public class StyleSheetUtil {
    public StyleSheetUtil() {
    }
    public static javax.swing.text.html.StyleSheet getDefaultStyleSheet() {
        return null;
    }
    public static <T> T loadStyleSheet(Object p0) {
        return null;
    }
}
