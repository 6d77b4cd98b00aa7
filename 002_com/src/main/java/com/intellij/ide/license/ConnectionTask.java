package com.intellij.ide.license;

public class ConnectionTask {
  private final RemoteConfigStore store;
  private final Object current;
  private final long period;

  public ConnectionTask(long key, RemoteConfigStore store, Object current, long period) {
    this.store = store;
    this.current = current;
    this.period = period;
  }
}
