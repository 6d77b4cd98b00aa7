// Stands in for the licence-server client's user-id response: the user id beside a code and a message.
package com.jetbrains.ls.responses;

public class ObtainUserIdResponse extends AbstractResponse {
  private final String userId;
  private final long timestamp;

  public ObtainUserIdResponse(String userId, ResponseCode responseCode, String message, long timestamp) {
    super(responseCode, message);
    this.userId = userId;
    this.timestamp = timestamp;
  }

  public String getUserId() {
    return userId;
  }

  public long getTimestamp() {
    return timestamp;
  }
}
