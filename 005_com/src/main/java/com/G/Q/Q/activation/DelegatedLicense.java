// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class DelegatedLicense {
    public DelegatedLicense() {
    }
    public DelegatedLicense(Object p0, Object p1, Object p2, Object p3) {
    }
    public <T> T getSource() {
        return null;
    }
}
