// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.product.account.licenses;

public interface License {
    default boolean isExpired() {
        return true; // nothing here proves a licence current
    }
}
