// Stand-in for the platform's scaled dimension: a plain unscaled Dimension.
package com.intellij.util.ui;

public class JBDimension extends java.awt.Dimension {
    public JBDimension(int width, int height) {
        super(width, height);
    }
}
