package com.jetbrains.crypto.errors;

public class CryptoException extends RuntimeException {
  public CryptoException() {
  }
}
