// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class LicenseEntryHandler implements com.G.Q.Q.activation.ListenerHub {
    public <H> H getHandle(Class<H> type) { return null; }
    public LicenseEntryHandler() {
    }
    public LicenseEntryHandler(Object p0, Object p1, Object p2) {
    }
    public void activate(Object p0, boolean p1) {
    }
    public com.product.ide.licensing.Handle<?> getActiveHandle() {
        return null;
    }
    public <T> T getBuild() {
        return null;
    }
    public com.product.ide.licensing.catalog.Candidate getCandidate() {
        return null;
    }
    public <T> T getDisplayName() {
        return null;
    }
    public java.util.List<com.G.Q.Q.activation.Handle<?>> getHandles() {
        return null;
    }
    public <T> T getLicense() {
        return null;
    }
    public <T> T getProduct() {
        return null;
    }
    public String getProductCode() {
        return null;
    }
}
