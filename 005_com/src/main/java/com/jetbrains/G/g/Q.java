// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.G.g;

public enum Q {
    A_2;
}
