// Stands in for the licence-server client's ProlongTicketResponse.
package com.jetbrains.ls.responses;

public class ProlongTicketResponse extends AbstractFloatingResponse {
  public ProlongTicketResponse(ResponseCode responseCode, String message) {
    super(responseCode, message);
  }
}
