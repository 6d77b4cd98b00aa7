package com.intellij.ide.license;

/**
 * A licence entity that the licence UI may edit.
 */
public interface EditableEntity {
}
