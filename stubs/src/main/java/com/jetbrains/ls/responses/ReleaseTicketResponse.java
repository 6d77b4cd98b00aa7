// Stands in for the licence-server client's ReleaseTicketResponse.
package com.jetbrains.ls.responses;

public class ReleaseTicketResponse extends AbstractFloatingResponse {
  public ReleaseTicketResponse(ResponseCode responseCode, String message) {
    super(responseCode, message);
  }
}
