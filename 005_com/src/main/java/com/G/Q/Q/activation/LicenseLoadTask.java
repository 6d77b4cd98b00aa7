// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class LicenseLoadTask implements com.G.Q.Q.listing.SelectionState {
    public LicenseLoadTask() {
    }
    public LicenseLoadTask(Object p0, Object p1, Object p2, Object p3) {
    }
}
