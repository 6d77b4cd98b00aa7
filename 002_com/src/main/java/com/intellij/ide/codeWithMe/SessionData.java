package com.intellij.ide.codeWithMe;

import com.intellij.ide.core.Node2;

public class SessionData extends Node2 {
}
