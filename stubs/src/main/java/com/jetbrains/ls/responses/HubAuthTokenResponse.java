// Stand-in for the licence-server client's answer to a hub token request: the token beside a code, a message and the HTTP status.
package com.jetbrains.ls.responses;

public class HubAuthTokenResponse extends AbstractResponse {
    private final String token;
    private final int httpCode;

    public HubAuthTokenResponse(String token, ResponseCode responseCode, String message, int httpCode) {
        super(responseCode, message);
        this.token = token;
        this.httpCode = httpCode;
    }

    public String getToken() {
        return token;
    }
}
