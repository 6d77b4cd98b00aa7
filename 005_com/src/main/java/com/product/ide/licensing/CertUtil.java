// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.product.ide.licensing;

public class CertUtil {
    public CertUtil() {
    }
    public <T> T getServiceId() {
        return null;
    }
}
