// Stand-in for the host platform's JBList: declared from how the licensing parts call it.
package com.intellij.ui.components;

public interface JBList<P0> {
    default <T> T setExpandableItemsEnabled(boolean p0) {
        return null;
    }
}
