package com.jetbrains.certs;

/**
 * A certificate chain that did not verify.
 */
public class TicketResult extends RuntimeException {
  private final Object verifier;

  public TicketResult(Object verifier, String message) {
    super(message);
    this.verifier = verifier;
  }
}
