// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.shared.model;

public class LicenseBase implements com.auth.shared.value.LicenseValue {
    public LicenseBase() {
    }
    public <T> T baseLabel() {
        return null;
    }
    public String getLicenseKey() {
        return null;
    }
    public String getProductId() {
        return null;
    }
    public com.auth.session.LicenseChecker getDecoder() {
        return null;
    }
    public java.util.Date getIssuedAt() {
        return null;
    }
    public String getLabel() {
        return null;
    }
    public boolean isActive() {
        return false;
    }
    public boolean isEnterprise() {
        return false;
    }
    public boolean isOffline() {
        return false;
    }
    public boolean isOrganization() {
        return false;
    }
    public boolean isPremium() {
        return false;
    }
    public boolean isTrial() {
        return false;
    }
    public boolean verify(boolean strict) {
        return false;
    }
    public int getMaxDevices() {
        return 0;
    }
    public java.util.Date getActivationDate() {
        return null;
    }
    public java.util.Date getExpiryDate() {
        return null;
    }
}
