package com.intellij.licensing.model;

/**
 * An element of the licence model.
 */
public interface Element2 {
}
