// Stand-in for the host platform's AnimatedIcon: declared from how the licensing parts call it.
package com.intellij.ui;

public class AnimatedIcon {
    public static class Default { public static final javax.swing.Icon INSTANCE = null; }
    public AnimatedIcon() {
    }
}
