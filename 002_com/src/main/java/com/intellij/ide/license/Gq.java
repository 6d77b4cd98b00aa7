package com.intellij.ide.license;

public class Gq extends com.intellij.G.I.D {
}
