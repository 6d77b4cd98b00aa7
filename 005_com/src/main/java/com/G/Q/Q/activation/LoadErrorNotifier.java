// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class LoadErrorNotifier implements Runnable {
    public void run() {
    }
    public LoadErrorNotifier() {
    }
    public LoadErrorNotifier(Object p0, Object p1, Object p2, Object p3) {
    }
}
