// Stand-in for the host platform's HtmlBuilder: declared from how the dialogs of 002_com call it.
package com.intellij.openapi.util.text;

public class HtmlBuilder {
    public HtmlBuilder() {
    }
    public <T> T wrapWith(Object p0) {
        return null;
    }
}
