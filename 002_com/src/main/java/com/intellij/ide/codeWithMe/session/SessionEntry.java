package com.intellij.ide.codeWithMe.session;

public class SessionEntry {
  private final String primaryUrl;
  private final String secondaryUrl;

  public SessionEntry(String primaryUrl, String secondaryUrl) {
    this.primaryUrl = primaryUrl;
    this.secondaryUrl = secondaryUrl;
  }

  public String getPrimaryUrl() {
    return primaryUrl;
  }

  public String getSecondaryUrl() {
    return secondaryUrl;
  }
}
