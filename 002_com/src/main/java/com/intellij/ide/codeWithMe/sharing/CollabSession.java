package com.intellij.ide.codeWithMe.sharing;

/** A collaborative session as a part of the sharing dialog's model. */
public abstract class CollabSession implements ComponentItem {
}
