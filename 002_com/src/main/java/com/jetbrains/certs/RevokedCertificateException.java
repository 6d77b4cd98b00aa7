package com.jetbrains.certs;

public class RevokedCertificateException extends RuntimeException {
  private final Object verifier;

  public RevokedCertificateException(Object verifier, String message) {
    super(message);
    this.verifier = verifier;
  }
}
