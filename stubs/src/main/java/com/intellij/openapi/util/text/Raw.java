// Stand-in for the host platform's Raw: declared from how the dialogs of 002_com call it.
package com.intellij.openapi.util.text;

public class Raw {
    public Raw() {
    }
}
