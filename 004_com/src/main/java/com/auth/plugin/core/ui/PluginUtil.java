// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.plugin.core.ui;

public class PluginUtil {
    public PluginUtil() {
    }
    public static boolean runAndWaitOnEdt(char p0, short p1, java.util.function.Supplier<Boolean> p2) {
        return false;
    }
    public static boolean runAndWaitOnEdt(char p0, short p1, Runnable p2, int p3) {
        return false;
    }
    public static void withApplication(java.util.function.Consumer<com.intellij.openapi.application.Application> p0) {
    }
}
