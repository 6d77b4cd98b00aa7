package com.intellij.ide.license;

import com.intellij.account.model.LicenseEntry;

public interface SettingsStorage {

  boolean exists(int keyHigh, short keyMiddle, char keyLow);

  boolean delete(long key);

  void save(LicenseEntry entry, long key) throws LoadException;

  LicenseEntry loadFromFile(long key);

  BuildRecord fetchDescriptor(long key);
}
