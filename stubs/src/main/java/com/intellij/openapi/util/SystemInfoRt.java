// Stand-in for the host platform's SystemInfoRt: declared from how the licensing parts call it.
package com.intellij.openapi.util;

public class SystemInfoRt {
    public static final boolean isMac = System.getProperty("os.name", "").startsWith("Mac");
    public SystemInfoRt() {
    }
}
