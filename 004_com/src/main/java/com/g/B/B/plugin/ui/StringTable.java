// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.g.B.B.plugin.ui;

public class StringTable {
    public static Object allPluginsId;
    public static java.awt.Color errorColor;
    public static java.awt.Color highlightColor;
    public StringTable() {
    }
}
