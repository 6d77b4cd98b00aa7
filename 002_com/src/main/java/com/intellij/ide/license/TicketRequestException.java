package com.intellij.ide.license;

public class TicketRequestException extends RuntimeException {
  public TicketRequestException() {
  }
}
