// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public interface AssetRecord extends com.product.api.model.LicenseRecord {
    default <T> T getAssetName() {
        return null;
    }
    default com.jetbrains.ls.responses.EncodedAsset getEncodedAsset() {
        return null;
    }
    default String getLicenseId() {
        return null;
    }
}
