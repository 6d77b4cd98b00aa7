// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.vendor.ide.plugin;

public interface ClosedHandler {
    default String resolveUrl(com.vendor.ide.plugin.Delegate plugin, boolean purchaseLink) {
        return null;
    }
    default boolean confirmBrowse(com.vendor.ide.plugin.Delegate plugin, boolean purchaseProduct, boolean detailButton) {
        return false;
    }
    default boolean confirmOpen(com.vendor.ide.plugin.Delegate plugin, boolean purchaseProduct, boolean detailButton) {
        return false;
    }
    default com.G.Q.Q.listing.UrlProvider getContext() {
        return null;
    }
    default java.util.List<String> buildDetails(com.vendor.ide.plugin.Delegate plugin, com.vendor.core.license.License license) {
        return null;
    }
    default void showBrowseDialog(com.vendor.ide.plugin.Delegate plugin, boolean purchaseProduct, boolean resume) {
    }
    default void showError(com.vendor.ide.plugin.Delegate plugin) {
    }
    default void showErrorWithCause(com.vendor.ide.plugin.Delegate plugin, com.vendor.ide.plugin.activation.ActivationException e) {
    }
}
