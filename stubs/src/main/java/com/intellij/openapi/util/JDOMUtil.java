// Stand-in for the host platform's JDOMUtil: declared from how the licensing parts call it.
package com.intellij.openapi.util;

public class JDOMUtil {
    public JDOMUtil() {
    }
    public static org.jdom.Element load(Object p0) {
        return null;
    }
}
