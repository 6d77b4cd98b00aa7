// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.vendor.ide.core.stats;

public interface LicenseKind {
    LicenseKind None = null;
    LicenseKind OpenSource = null;
    LicenseKind Pro = null;
    LicenseKind Student = null;
    LicenseKind Trial = null;
}
