// Stands in for the licence-server client's encoded asset: the encoded text as received.
package com.jetbrains.ls.responses;

public class EncodedAsset {
  private final String encoded;

  public EncodedAsset(String encoded) {
    this.encoded = encoded;
  }
}
