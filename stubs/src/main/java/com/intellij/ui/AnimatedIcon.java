// Stand-in for the host platform's AnimatedIcon: declared from how the licensing parts call it.
package com.intellij.ui;

public class AnimatedIcon {
    public static final AnimatedIcon Default = new AnimatedIcon();
    public Object INSTANCE;
    public AnimatedIcon() {
    }
}
