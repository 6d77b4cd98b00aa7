package com.intellij.ide.dialogs;

public class ServiceRef {
}
