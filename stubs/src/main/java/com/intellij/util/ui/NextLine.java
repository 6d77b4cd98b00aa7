// Stand-in for the host platform's NextLine: declared from how the licensing parts call it.
package com.intellij.util.ui;

public class NextLine {
    public NextLine() {
    }
}
