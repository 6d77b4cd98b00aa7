// Stand-in for the host platform's Alarm: declared from how the licensing parts call it.
package com.intellij.util;

public class Alarm {
    public Alarm() {
    }
    public Alarm(Object p0) {
    }
    public <T> T addRequest(Object p0) {
        return null;
    }
    public <T> T addRequest(Object p0, int p1) {
        return null;
    }
}
