// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.common.base;

public class BaseLicense implements com.product.api.model.LicenseRecord {
    public BaseLicense() {
    }
    public <T> T summary() {
        return null;
    }
    public String describe() {
        return null;
    }
    public String getOwner() {
        return null;
    }
    public String getProductId() {
        return null;
    }
    public boolean checkState(boolean requiresPeriodicValidation) {
        return false;
    }
    public boolean isActive() {
        return false;
    }
    public boolean isExpired() {
        return false;
    }
    public boolean isLocked() {
        return false;
    }
    public boolean isPaidPlan() {
        return false;
    }
    public boolean isSubscribed() {
        return false;
    }
    public boolean isTrialPeriod() {
        return false;
    }
    public com.G.Q.Q.activation.Payload getPayload() {
        return null;
    }
    public int getGracePeriodDays() {
        return 0;
    }
    public java.util.Date getExpiryDate() {
        return null;
    }
    public java.util.Date getIssuedDate() {
        return null;
    }
    public java.util.Date getLastCheckDate() {
        return null;
    }
}
