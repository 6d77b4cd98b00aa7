// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.listing;

public class ActionLinkEntry {
    public ActionLinkEntry() {
    }
    public ActionLinkEntry(Object p0, Object p1) {
    }
}
