// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class Delegate {
    public com.G.Q.Q.activation.Descriptor descriptor;
    public Delegate() {
    }
    public Delegate(Object p0) {
    }
    public com.product.core.model.License getLicense() {
        return null;
    }
    public void setLicense(Object p0) {
    }
    public void cancelRefresh() {
    }
    public void handle(Object value) throws com.product.ide.licensing.HandlingException {
    }
    public void refresh() {
    }
    public void reset() {
    }
    public void storeLicense(com.product.core.model.License license) throws com.G.Q.Q.activation.HandlerException {
    }
    public void validateAsync() {
    }
}
