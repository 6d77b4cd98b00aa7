// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.plugin.core;

public class AuthService extends com.license.client.auth.AuthService {
    public boolean loaded;
    public static boolean isHeadless(long key) { return java.awt.GraphicsEnvironment.isHeadless(); }
    public AuthService() {
    }
    public com.auth.session.ErrorHandler getErrorHandler() {
        return null;
    }
    public com.auth.client.core.ErrorReporter getErrorReporter() {
        return null;
    }
    public com.auth.session.LicenseManager getLicenseManager() {
        return null;
    }
    public kotlinx.coroutines.Deferred getReadyDeferred() {
        return null;
    }
    public com.auth.plugin.core.AccountSession getSession() {
        return null;
    }
    public boolean shouldKeepTicket(Object p0) {
        return false;
    }
    public boolean hasPlugins() {
        return false;
    }
    public Iterable<com.auth.plugin.core.PluginInfo> getPluginInfos() {
        return null;
    }
    public void startPlugins(com.auth.plugin.core.ActionCallback cb) {
    }
    public void updateStatus(String s, String detailedDescription, boolean b) {
    }
}
