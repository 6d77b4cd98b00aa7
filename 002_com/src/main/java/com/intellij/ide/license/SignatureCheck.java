package com.intellij.ide.license;

public class SignatureCheck {
  private final LicenseValidator validator;
  private final byte[] signature;

  public SignatureCheck(int keyHigh, LicenseValidator validator, short keyMid, byte[] signature, char keyLow) {
    this.validator = validator;
    this.signature = signature;
  }
}
