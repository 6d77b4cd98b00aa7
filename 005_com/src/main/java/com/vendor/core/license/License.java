// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.vendor.core.license;

public class License implements com.vendor.ide.plugin.activation.Entitlement {
    public License() {
    }
    public java.util.Date getLicenseDate() {
        return null;
    }
    public String getName() {
        return null;
    }
    public boolean isPerpetual() {
        return false;
    }
    public boolean isSubscription() {
        return false;
    }
    public boolean isTrial() {
        return false;
    }
}
