// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public interface RecordStore {
    default void clear() {
    }
    default com.product.core.model.License load() {
        return null;
    }
    default boolean delete() {
        return false;
    }
    default boolean exists2() {
        return false;
    }
    default com.G.Q.Q.activation.ExpirableLicense loadToken() {
        return null;
    }
    default com.product.api.model.LicenseRecord loadRecord() {
        return null;
    }
    default void save(com.product.api.model.LicenseRecord record) throws com.G.Q.Q.activation.HandlerException {
    }
}
