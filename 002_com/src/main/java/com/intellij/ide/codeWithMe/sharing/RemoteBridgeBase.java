// Declared from how the dialogs call it (their strings are hidden): it resolves and decodes nothing.
package com.intellij.ide.codeWithMe.sharing;

public class RemoteBridgeBase {
    public RemoteBridgeBase() {
    }
    public RemoteBridgeBase(Object p0, int p1, short p2, Object p3, char p4, Object p5) {
    }
    public void refresh(long pong) {
    }
}
