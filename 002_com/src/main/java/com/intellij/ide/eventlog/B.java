package com.intellij.ide.eventlog;

public class B {
}
