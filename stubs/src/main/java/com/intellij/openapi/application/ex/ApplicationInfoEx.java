// Stand-in for the host platform's ApplicationInfoEx: declared from how the licensing parts call it.
package com.intellij.openapi.application.ex;

public interface ApplicationInfoEx extends com.intellij.openapi.application.ApplicationInfo {
    default java.util.Calendar getMajorReleaseBuildDate() {
        return null;
    }
    default boolean isEAP() {
        return false;
    }
    default boolean isEssentialPlugin(Object p0) {
        return false;
    }
    // Version parts read from the system property standin.ide.version ("major.minor.micro.patch").
    default String getFullVersion() { return System.getProperty("standin.ide.version", "2024.1"); }
    default String getMajorVersion() { return versionPart(0); }
    default String getMinorVersion() { return versionPart(1); }
    default String getMicroVersion() { return versionPart(2); }
    default String getPatchVersion() { return versionPart(3); }
    private String versionPart(int index) {
        String[] parts = getFullVersion().split("\\.");
        return index < parts.length ? parts[index] : null;
    }
    static ApplicationInfoEx getInstanceEx() { return new ApplicationInfoEx() { }; }
}
