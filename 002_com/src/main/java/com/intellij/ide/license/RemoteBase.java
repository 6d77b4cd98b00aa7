package com.intellij.ide.license;

public abstract class RemoteBase {
  protected final BuildInfoService info;

  protected RemoteBase(BuildInfoService info, long key) {
    this.info = info;
  }

  public abstract com.intellij.licensing.model.Element2 getLatest();

  public abstract void load(Object request) throws BrowserException;

  public abstract void applyResult(long magic, com.intellij.licensing.model.Element2 element) throws LoadException;

  public abstract void refresh(long key);

  public abstract void invalidate(int keyHigh, short keyMid, char keyLow);

  public abstract boolean isSupported();

  public abstract void updateFrom(long intValue, com.intellij.licensing.model.Element2 element);

  public abstract void onChanged(int keyX, int intValue);

  public abstract void setEnabled(long keyX, boolean enabled);
}
