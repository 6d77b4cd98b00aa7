package com.intellij.ide.license;

/**
 * A ticket request that could not be sent.
 */
public class TicketRequestException extends RuntimeException {
  public TicketRequestException() {
  }
}
