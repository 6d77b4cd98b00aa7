// Stand-in for the host platform's Version: declared from how the licensing parts call it.
package com.intellij.ide.gdpr;

public class Version {
    public Version() {
    }
    public boolean isUnknown() {
        return false;
    }
}
