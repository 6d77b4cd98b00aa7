package com.intellij.ide.license;

public class ArrayArgs {
  private final CallContext[] extraContexts;
  private final CallContext callContext;

  public ArrayArgs(int keyHigh, short keyMid, char keyLow, CallContext[] extraContexts, CallContext callContext) {
    this.extraContexts = extraContexts;
    this.callContext = callContext;
  }
}
