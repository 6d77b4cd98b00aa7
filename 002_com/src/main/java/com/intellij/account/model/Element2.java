package com.intellij.account.model;

/**
 * An element of the account licence data.
 */
public interface Element2 {
}
