// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.G.g;

public class u {
    public u() {
    }
    public <T> T getBuild() {
        return null;
    }
    public <T> T getMachineId() {
        return null;
    }
    public String getProductCode() {
        return null;
    }
    public String getVersion() {
        return null;
    }
}
