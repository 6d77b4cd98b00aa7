package com.intellij.ide.license;

import java.util.Date;

public class StateQuery {
  private final String key;
  private final Date issued;
  private final Date expires;
  private final boolean enabled;

  public StateQuery(String key, Date issued, Date expires, long seed, boolean enabled) {
    this.key = key;
    this.issued = issued;
    this.expires = expires;
    this.enabled = enabled;
  }
}
