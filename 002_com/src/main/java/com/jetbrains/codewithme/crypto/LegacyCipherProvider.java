package com.jetbrains.codewithme.crypto;

public class LegacyCipherProvider extends CipherProvider {
  @Override
  public ResultWrapper createHandler(String name, long masterSecret, String sessionId) throws RuntimeFlags {
    return resolveHandler(name, masterSecret);
  }
}
