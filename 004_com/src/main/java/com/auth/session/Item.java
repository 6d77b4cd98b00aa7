// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class Item implements com.auth.plugin.core.item.LicensedItem {
    public Item() {
    }
    public boolean isLicensed() {
        return false;
    }
    public boolean isOptional() {
        return false;
    }
}
