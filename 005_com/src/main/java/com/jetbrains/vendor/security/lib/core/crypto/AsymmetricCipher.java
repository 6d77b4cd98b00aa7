// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.vendor.security.lib.core.crypto;

public interface AsymmetricCipher {
    default byte[] doFinal(byte[] in, long key8, int inOff, char key9, int inLen) throws com.jetbrains.vendor.security.lib.core.crypto.BadCipherTextException {
        return null;
    }
    default int getInputSize(long key7) {
        return 0;
    }
    default int getOutputSize(long key5, char key6) {
        return 0;
    }
    default void init(boolean forEncryption, com.jetbrains.vendor.security.lib.core.crypto.CipherParams params, long key3) {
    }
}
