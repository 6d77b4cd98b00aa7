package com.intellij.ide.codeWithMe;

import com.intellij.ide.core.Node2;

/** The data of a shared session: the node its browser starts from. */
public class SessionData extends Node2 {
}
