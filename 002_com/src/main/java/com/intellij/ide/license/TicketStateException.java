package com.intellij.ide.license;

public class TicketStateException extends RuntimeException {
  public TicketStateException() {
  }

  public TicketStateException(String message) {
    super(message);
  }
}
