package com.jetbrains.codewithme.crypto;

/**
 * A licence-server response that could not be read.
 */
public class MalformedResponseException extends RuntimeException {
  public MalformedResponseException() {
  }
}
