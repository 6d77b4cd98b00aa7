package com.jetbrains.codewithme.crypto;

/**
 * A licence server that could not be reached.
 */
public class ConnectionException extends RuntimeException {
  public ConnectionException() {
  }
}
