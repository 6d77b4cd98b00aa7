package com.intellij.ide.license;

/**
 * The kind of a licence request.
 */
public enum RequestKind {
}
