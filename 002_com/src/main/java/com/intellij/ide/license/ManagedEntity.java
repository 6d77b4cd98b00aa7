package com.intellij.ide.license;

import com.intellij.account.events.AccountEvent;
import java.util.function.Consumer;

public abstract class ManagedEntity implements com.intellij.ide.core.Item {
  protected final BuildInfoService buildInfo;
  protected final StringTable stringTable;

  protected ManagedEntity(BuildInfoService buildInfo, Object resolvedKey, int keyHigh, short keyMid, char keyLow, StringTable stringTable) {
    this.buildInfo = buildInfo;
    this.stringTable = stringTable;
  }

  protected abstract String describe(long key);

  public abstract void refreshTicket(long key);

  public abstract void checkTicket(int keyHigh, short keyMid, char keyLow);

  public abstract void handleEvent(long key, AccountEvent eventData) throws LoadException;

  protected abstract TicketResult prolongLease(BuildRecord buildRecord, long key);

  protected abstract boolean releaseTicket(String assignmentToken, long key, String reason);

  protected abstract BuildRecord obtainTicket(int keyHigh, String costumeName, short keyMid, char keyLow, Consumer callback) throws TicketException, ServerTicketException, ProtocolException, TicketStateException;
}
