package com.intellij.ide.b.D.b;

public class g<T> {
}
