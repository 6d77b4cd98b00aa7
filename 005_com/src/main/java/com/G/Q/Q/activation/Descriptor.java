// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class Descriptor implements com.product.ide.licensing.DescriptorBase {
    public Descriptor() {
    }
    public com.product.ide.licensing.CertUtil getCertUtil() {
        return null;
    }
    public <T> T getClientInfo() {
        return null;
    }
    public String getProductCode() {
        return null;
    }
    public <T> T getProductVersion() {
        return null;
    }
}
