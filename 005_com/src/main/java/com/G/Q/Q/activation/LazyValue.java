// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class LazyValue {
    public LazyValue() {
    }
    public void schedule(long p0, Object p1) {
    }
    public boolean shouldRetry(Object p0, Object p1) {
        return false;
    }
}
