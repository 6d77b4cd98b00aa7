package com.intellij.ide.b.I;

public class n {
}
