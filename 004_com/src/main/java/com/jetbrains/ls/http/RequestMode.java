// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.ls.http;

public interface RequestMode {
    RequestMode ALTERNATE = null;
    RequestMode CUSTOM = null;
    RequestMode DEFAULT = null;
}
