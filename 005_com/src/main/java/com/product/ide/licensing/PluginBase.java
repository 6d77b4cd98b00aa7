// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.product.ide.licensing;

public class PluginBase {
    public Object initialized;
    public PluginBase() {
    }
    public com.G.Q.Q.listing.Account getAccount() {
        return null;
    }
    public java.util.concurrent.CompletableFuture<?> getStatus() {
        return null;
    }
    public void invalidate() {
    }
    public boolean isAsyncMode(long p0, char p1) {
        return false;
    }
    public boolean isEnabled() {
        return false;
    }
    public void report(Object p0, Object p1, Object p2) {
    }
    public void update() {
    }
    public boolean hasEntries() {
        return false;
    }
    public Iterable<com.product.ide.licensing.ProjectScope> getEntries() {
        return null;
    }
    public kotlinx.coroutines.Job startAsync(com.product.ide.licensing.CompletionCallback callback) {
        return null;
    }
    public void reportError(String productCode, String details) {
    }
}
