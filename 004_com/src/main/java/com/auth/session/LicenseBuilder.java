// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class LicenseBuilder implements com.auth.plugin.license.Disposable2<Object>, com.auth.session.ServerLicenseSource {
    private com.auth.license.value.LicenseValue license;
    public com.auth.license.value.LicenseValue getLicense() { return license; }
    public void setLicense(Object license) { this.license = (com.auth.license.value.LicenseValue) license; }
    public LicenseBuilder() {
    }
    public LicenseBuilder(Object p0, Object p1) {
    }
    public void addLicense(Object p0) {
    }
    public static <T> T build(Object p0, Object p1, Object p2, Object p3, Object p4, Object p5) {
        return null;
    }
    public <T> T clear(Object p0) {
        return null;
    }
    public com.auth.session.LicenseAsset getAsset() {
        return null;
    }
}
