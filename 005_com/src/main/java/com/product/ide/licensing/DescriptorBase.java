// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.product.ide.licensing;

public interface DescriptorBase {
    default String getProductCode() {
        return null;
    }
    default <T> T getRecordStore() {
        return null;
    }
}
