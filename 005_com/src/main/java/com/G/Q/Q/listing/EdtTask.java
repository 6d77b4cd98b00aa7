// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.listing;

public interface EdtTask {
    void run(com.intellij.openapi.application.Application application);
}
