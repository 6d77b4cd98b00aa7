package com.intellij.ide.license;

/**
 * A ticket the licence server refused.
 */
public class TicketException extends RuntimeException {
  public TicketException() {
  }

  public TicketException(String message) {
    super(message);
  }
}
