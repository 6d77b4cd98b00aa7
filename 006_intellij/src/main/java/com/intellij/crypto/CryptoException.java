/*
 * Checked exception type with no fields and only the implicit constructor.
 */
package com.intellij.crypto;

public class CryptoException extends Exception{

}
