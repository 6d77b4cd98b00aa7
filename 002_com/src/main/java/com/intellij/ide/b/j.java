package com.intellij.ide.b;

public abstract class j {
}
