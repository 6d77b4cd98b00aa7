// Stand-in for the licence-server client's answer to a key validation; it holds nothing.
package com.jetbrains.ls.responses;

public class ValidateKeyResponse {
    public ValidateKeyResponse() {
    }
}
