// Stand-in for the host platform's FusInputEvent: declared from how the licensing parts call it.
package com.intellij.internal.statistic.eventLog.events;

public class FusInputEvent {
    public FusInputEvent() {
    }
    public static <T> T from(Object p0) {
        return null;
    }
}
