package com.intellij.ide.b.D.b;

public class x extends n {
}
