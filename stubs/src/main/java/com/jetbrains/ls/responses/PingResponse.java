// Stands in for the licence-server client's PingResponse.
package com.jetbrains.ls.responses;

public class PingResponse extends AbstractFloatingResponse {
  public PingResponse(ResponseCode responseCode, String message) {
    super(responseCode, message);
  }
}
