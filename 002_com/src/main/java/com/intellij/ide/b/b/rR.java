package com.intellij.ide.b.b;

public class rR {
}
