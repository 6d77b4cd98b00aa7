package com.intellij.ide.b.D;

public class GJ {
}
