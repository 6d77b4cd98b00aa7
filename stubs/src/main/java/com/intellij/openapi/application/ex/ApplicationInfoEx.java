// Stand-in for the host platform's ApplicationInfoEx: declared from how the licensing parts call it.
package com.intellij.openapi.application.ex;

public interface ApplicationInfoEx {
    default <T> T getMajorReleaseBuildDate() {
        return null;
    }
    default boolean isEAP() {
        return false;
    }
    default boolean isEssentialPlugin(Object p0) {
        return false;
    }
}
