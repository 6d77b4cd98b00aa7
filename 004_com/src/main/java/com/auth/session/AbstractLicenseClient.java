// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class AbstractLicenseClient implements com.auth.plugin.license.Disposable2<Object> {
    public com.intellij.openapi.diagnostic.Logger LOG;
    public com.auth.client.core.AuthService authService;
    public com.auth.session.PluginLoader loader;
    public AbstractLicenseClient() {
    }
    public AbstractLicenseClient(Object p0, Object p1, Object p2) {
    }
    public void checkTicketId(Object p0) {
    }
    public void clearState() {
    }
    public com.auth.session.BundledPlugin createPlugin(Object p0, Object p1, long p2, Object p3, Object p4) {
        return null;
    }
    public com.auth.session.BundledPlugin getBundledPlugin() {
        return null;
    }
    public <T> T getFingerprint() {
        return null;
    }
    public <T> T getProductInfo() {
        return null;
    }
    public <T> T getTicket(Object p0, Object p1) {
        return null;
    }
    public void setSession(Object p0) {
    }
    protected String getProductCode() {
        return null;
    }
    protected boolean releaseTicket(String ticketId, String version) {
        return false;
    }
    protected com.auth.session.BundledPlugin obtainTicket(String suggestedId, java.util.function.Consumer<com.auth.session.TicketEvent> eventConsumer) throws com.auth.session.TicketException, com.auth.session.TicketConflictException, com.auth.session.TicketUnavailableException, com.auth.session.LicenseRequestException {
        return null;
    }
    protected com.auth.session.TicketStatus prolongTicket(com.auth.session.BundledPlugin _plugin) {
        return null;
    }
    public void closeSession() {
    }
    public void refreshSession() {
    }
    public void storeSession(com.auth.shared.model.LicenseValue value) throws com.auth.session.LicenseWriteException {
    }
}
