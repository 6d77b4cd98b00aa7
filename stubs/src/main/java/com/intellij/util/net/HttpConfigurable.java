// Stand-in for the host platform's HttpConfigurable: declared from how the licensing parts call it.
package com.intellij.util.net;

public class HttpConfigurable {
    public HttpConfigurable() {
    }
    public static void editConfigurable(Object p0) {
    }
}
