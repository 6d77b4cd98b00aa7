package com.intellij.ide.codeWithMe.session;

import com.intellij.ide.dialogs.SessionContext;

public abstract class SessionRegistry implements SessionContext {
  private final java.util.List<SessionEntry> entries = new java.util.concurrent.CopyOnWriteArrayList<>();

  public java.util.List<SessionEntry> getEntries() {
    return entries;
  }
}
