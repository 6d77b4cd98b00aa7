package com.jetbrains.crypto.errors;

/**
 * A cryptographic check that failed.
 */
public class CryptoException extends RuntimeException {
  public CryptoException() {
  }
}
