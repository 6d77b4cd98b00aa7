// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.listing;

public class SearchBar extends javax.swing.JComponent {
    public SearchBar() {
    }
    public SearchBar(Object p0, long p1) {
    }
}
