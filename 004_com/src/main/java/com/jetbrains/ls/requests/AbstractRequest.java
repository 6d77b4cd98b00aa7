// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.ls.requests;

public abstract class AbstractRequest {
    public AbstractRequest() {
    }
}
