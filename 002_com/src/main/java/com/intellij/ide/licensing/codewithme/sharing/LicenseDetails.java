// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.licensing.codewithme.sharing;

public class LicenseDetails {
    public LicenseDetails() {
    }
}
