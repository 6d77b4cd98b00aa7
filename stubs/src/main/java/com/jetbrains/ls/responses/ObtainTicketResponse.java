// Stands in for the licence-server client's ObtainTicketResponse.
package com.jetbrains.ls.responses;

public class ObtainTicketResponse extends AbstractFloatingResponse {
  public ObtainTicketResponse(ResponseCode responseCode, String message) {
    super(responseCode, message);
  }
}
