// Stands in for the licence-server client's floating-ticket response base.
package com.jetbrains.ls.responses;

public abstract class AbstractFloatingResponse extends AbstractResponse {
  protected AbstractFloatingResponse(ResponseCode responseCode, String message) {
    super(responseCode, message);
  }
}
