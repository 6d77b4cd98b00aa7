// Stand-in for the host platform's FLSConfigurationProvider: declared from how the licensing parts call it.
package com.intellij.ide.impl;

public interface FLSConfigurationProvider {
    com.intellij.openapi.extensions.ExtensionPointName<FLSConfigurationProvider> EP_NAME = new com.intellij.openapi.extensions.ExtensionPointName<>("com.intellij.flsConfigurationProvider");
    default <T> T getExtensionList() {
        return null;
    }
    default String getUrl() {
        return null;
    }
}
