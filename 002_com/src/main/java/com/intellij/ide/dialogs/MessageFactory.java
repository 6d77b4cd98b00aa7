package com.intellij.ide.dialogs;

public class MessageFactory {
}
