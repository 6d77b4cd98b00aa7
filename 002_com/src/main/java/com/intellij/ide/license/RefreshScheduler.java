package com.intellij.ide.license;

/**
 * Schedules the refresh of the account-licence cache.
 */
public class RefreshScheduler {
  private final ResourceStrings strings;
  private final BuildInfoService info;

  public RefreshScheduler(ResourceStrings strings, BuildInfoService info, long key) {
    this.strings = strings;
    this.info = info;
  }
}
