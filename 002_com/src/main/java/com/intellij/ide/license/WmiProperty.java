package com.intellij.ide.license;

/**
 * The WMI properties that identify a Windows machine.
 */
public enum WmiProperty {
}
