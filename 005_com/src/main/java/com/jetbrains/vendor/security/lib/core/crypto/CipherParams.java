// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.vendor.security.lib.core.crypto;

public class CipherParams implements com.jetbrains.vendor.security.lib.core.crypto.params.ParamsWithRandom, com.jetbrains.vendor.security.lib.core.crypto.params.KeyParams {
    public CipherParams() {
    }
}
