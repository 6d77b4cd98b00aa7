// Stand-in for the host platform's HTMLEditorKitBuilder: declared from how the dialogs of 002_com call it.
package com.intellij.util.ui;

public class HTMLEditorKitBuilder {
    public HTMLEditorKitBuilder() {
    }
    public <T> T withStyleSheet(Object p0) {
        return null;
    }
}
