package com.intellij.ide.b.b;

public class d extends com.intellij.G.I.D {
}
