package com.intellij.ide.bits;

/**
 * Key maker of the string hiding. Declared with what its callers use so they compile; it makes no key
 * and decodes nothing.
 */
public final class MixedKey {
    private MixedKey() {
    }

    public static MixedKey create(long first, long second, Object salt) {
        return new MixedKey();
    }

    public long next(long seed) {
        return 0L;
    }
}
