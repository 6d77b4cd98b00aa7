package com.intellij.account.model;

import java.util.Date;

public interface LicenseEntry {

  String getLicenseKey(long seed);

  com.intellij.ide.license.Model getModel(long seed);

  String getLicensee(long seed);

  Date getExpiryDate(long seed);

  boolean isActive(int high, short mid, char low);

  boolean verifyState(long seed, boolean enabled);

  Date parseDate(int high, short mid, char low);

  String getVersion(long seed);

  boolean isTrial(long seed);

  boolean isPerpetual(long seed);

  boolean isSupported(int high, short mid, char low);

  boolean isExpired(long seed);

  boolean isOffline(long seed);

  boolean isRegistered(int high, short mid, char low);

  int getSeatCount(long seed);

  Date resolveDate(long seed);
}
