package com.intellij.ide.license;

public class TicketException extends RuntimeException {
  public TicketException() {
  }

  public TicketException(String message) {
    super(message);
  }
}
