package com.intellij.ide.b.D.b;

public class T {
}
