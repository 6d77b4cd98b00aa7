// Stand-in for the host platform's ApplicationInfo: declared from how the dialogs of 002_com call it.
package com.intellij.openapi.application;

public interface ApplicationInfo {
    static <T> T getInstance() {
        return null;
    }
}
