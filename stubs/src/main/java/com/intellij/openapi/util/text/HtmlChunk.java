// Stand-in for the host platform's HtmlChunk: declared from how the dialogs of 002_com call it.
package com.intellij.openapi.util.text;

public class HtmlChunk {
    public HtmlChunk() {
    }
    public static <T> T body() {
        return null;
    }
    public static <T> T html() {
        return null;
    }
    public static com.intellij.openapi.util.text.Raw raw(Object p0) {
        return null;
    }
    public static com.intellij.openapi.util.text.HtmlChunk.Element tag(Object p0) {
        return null;
    }
    public static class Element {
        public Element() {
        }
    }
}
