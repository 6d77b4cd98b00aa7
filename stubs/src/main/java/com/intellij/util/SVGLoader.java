// Stand-in for the host platform's SVGLoader: declared from how the licensing parts call it.
package com.intellij.util;

public class SVGLoader {
    public SVGLoader() {
    }
    public static <T> T load(Object p0, float p1) {
        return null;
    }
}
