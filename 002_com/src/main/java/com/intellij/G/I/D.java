package com.intellij.G.I;

public class D {
}
