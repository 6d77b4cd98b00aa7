// Stand-in for the host platform's FLSConfigurationProvider: declared from how the licensing parts call it.
package com.intellij.ide.impl;

public class FLSConfigurationProvider {
    public static final FLSConfigurationProvider EP_NAME = new FLSConfigurationProvider();
    public FLSConfigurationProvider() {
    }
    public <T> T getExtensionList() {
        return null;
    }
    public <T> T getUrl() {
        return null;
    }
}
