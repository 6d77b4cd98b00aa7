package com.intellij.ide.license;

public class RefreshScheduler {
  private final ResourceStrings strings;
  private final BuildInfoService info;

  public RefreshScheduler(ResourceStrings strings, BuildInfoService info, long key) {
    this.strings = strings;
    this.info = info;
  }
}
