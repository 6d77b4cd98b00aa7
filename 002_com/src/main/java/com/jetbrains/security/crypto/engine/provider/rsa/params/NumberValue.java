package com.jetbrains.security.crypto.engine.provider.rsa.params;

import java.math.BigInteger;

/**
 * RSA key parameters: the modulus and the exponent.
 */
public class NumberValue {
  private final boolean privateKey;
  private final BigInteger modulus;
  private final BigInteger exponent;

  public NumberValue(boolean privateKey, BigInteger modulus, int keyHigh, short keyMid, BigInteger exponent, char keyLow) {
    this.privateKey = privateKey;
    this.modulus = modulus;
    this.exponent = exponent;
  }
}
