// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.vendor.ide.core.stats;

public class LicenseUsageCollector {
    public LicenseUsageCollector() {
    }
    public <T> T finishSession() {
        return null;
    }
    public static com.vendor.ide.core.stats.LicenseUsageCollector getInstance() {
        return null;
    }
    public void reportLicense(char p0, boolean p1, short p2, Object p3, int p4) {
    }
    public void reportState(long p0, boolean p1, boolean p2, boolean p3) {
    }
}
