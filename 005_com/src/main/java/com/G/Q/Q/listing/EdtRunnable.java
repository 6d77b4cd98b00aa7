// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.listing;

public class EdtRunnable implements Runnable {
    public void run() {
    }
    public EdtRunnable() {
    }
    public EdtRunnable(Object p0) {
    }
}
