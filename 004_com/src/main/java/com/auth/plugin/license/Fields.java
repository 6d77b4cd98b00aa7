// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.plugin.license;

public class Fields {
    public Fields() {
    }
    public String getName() {
        return null;
    }
    public String getTitle() {
        return null;
    }
    public boolean isRefreshEnabled() {
        return false;
    }
    public boolean isTicketEnabled() {
        return false;
    }
}
