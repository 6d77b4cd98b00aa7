package com.intellij.ide.license;

public class ServerTicketException extends RuntimeException {
  private final String agreement;
  private final String requestSource;
  private final String licenseId;
  private final boolean constrained;

  public ServerTicketException(String message, String agreement, String requestSource, String licenseId, boolean constrained) {
    super(message);
    this.agreement = agreement;
    this.requestSource = requestSource;
    this.licenseId = licenseId;
    this.constrained = constrained;
  }
}
