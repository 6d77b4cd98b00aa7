package com.intellij.ide.license;

/**
 * A ticket in a state that does not allow the request.
 */
public class TicketStateException extends RuntimeException {
  public TicketStateException() {
  }

  public TicketStateException(String message) {
    super(message);
  }
}
