// Stands in for the licence-server client's ObtainLicenseResponse.
package com.jetbrains.ls.responses;

public class ObtainLicenseResponse extends AbstractResponse {
  public ObtainLicenseResponse(ResponseCode responseCode, String message) {
    super(responseCode, message);
  }
}
