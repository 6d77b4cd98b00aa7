// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.product.ide.licensing.catalog;

public class Candidate {
    public Candidate() {
    }
    public String getName() {
        return null;
    }
    public boolean isCompatible(long p0) {
        return false;
    }
    public boolean isLicensed() {
        return false;
    }
    public boolean isOptional() {
        return false;
    }
    public static <T> T of(Object p0) {
        return null;
    }
}
