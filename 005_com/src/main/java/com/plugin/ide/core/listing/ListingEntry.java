// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.plugin.ide.core.listing;

public class ListingEntry {
    public ListingEntry() {
    }
    public com.plugin.licensing.model.License getLicense() {
        return null;
    }
    public boolean isSelected() {
        return false;
    }
}
