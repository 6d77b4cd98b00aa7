package com.intellij.ide.codeWithMe.session;

import com.intellij.ide.dialogs.SessionContext;

/** The sessions that can be shared, by entry. */
public abstract class SessionRegistry implements SessionContext {
  private final java.util.List<SessionEntry> entries = new java.util.concurrent.CopyOnWriteArrayList<>();

  public java.util.List<SessionEntry> getEntries() {
    return entries;
  }
}
