// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.listing;

public class AppStartListener implements com.intellij.ide.AppLifecycleListener {
    public AppStartListener() {
    }
    public AppStartListener(Object p0) {
    }
}
