// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.plugin.ide.core.listing;

public class SelectionState {
    public SelectionState() {
    }
    public com.plugin.ide.core.Delegate getActive() {
        return null;
    }
    public java.util.List<com.plugin.ide.core.Delegate> getDelegates() {
        return null;
    }
    public com.plugin.ide.core.listing.ListingEntry getEntry(Object p0) {
        return null;
    }
    public String getLabel() {
        return null;
    }
    public com.plugin.ide.core.Delegate getSelected() {
        return null;
    }
    public <T> T getSession() {
        return null;
    }
}
