package com.intellij.ide.license;

/**
 * A ticket response that could not be used.
 */
public class TicketResponseException extends RuntimeException {
  public TicketResponseException() {
  }
}
