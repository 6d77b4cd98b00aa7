// Stand-in for the host platform's ApplicationEx: declared from how the licensing parts call it.
package com.intellij.openapi.application.ex;

public class ApplicationEx {
    public ApplicationEx() {
    }
    public <T> T exit(boolean p0, boolean p1, boolean p2) {
        return null;
    }
}
