// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.plugin.ide.core;

public class Delegate {
    public Delegate() {
    }
}
