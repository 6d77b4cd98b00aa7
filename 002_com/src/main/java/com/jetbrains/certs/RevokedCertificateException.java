package com.jetbrains.certs;

/**
 * A certificate of the chain that was revoked.
 */
public class RevokedCertificateException extends RuntimeException {
  private final Object verifier;

  public RevokedCertificateException(Object verifier, String message) {
    super(message);
    this.verifier = verifier;
  }
}
