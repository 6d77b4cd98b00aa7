package com.intellij.ide.bits;

/** The element type of the log pool in com.intellij.V.g.Log; nothing in the tree calls a member of it. */
public interface LogSink {
}
