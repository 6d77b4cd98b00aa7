package com.intellij.ide.license;

public class TicketCallback {
  private final TicketClient client;
  private final String assignmentToken;
  private final BuildRecord buildRecord;

  public TicketCallback(TicketClient client, long key, String assignmentToken, BuildRecord buildRecord) {
    this.client = client;
    this.assignmentToken = assignmentToken;
    this.buildRecord = buildRecord;
  }
}
