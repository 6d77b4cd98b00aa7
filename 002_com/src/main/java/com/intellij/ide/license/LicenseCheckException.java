package com.intellij.ide.license;

/**
 * A licence check that failed.
 */
public class LicenseCheckException extends RuntimeException {
  public LicenseCheckException() {
  }
}
