package com.intellij.ide.b.D.b;

public class L extends n {
}
