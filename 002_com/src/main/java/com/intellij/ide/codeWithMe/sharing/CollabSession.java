package com.intellij.ide.codeWithMe.sharing;

public abstract class CollabSession implements ComponentItem {
}
