package com.intellij.ide.license;

public class TicketResponseException extends RuntimeException {
  public TicketResponseException() {
  }
}
