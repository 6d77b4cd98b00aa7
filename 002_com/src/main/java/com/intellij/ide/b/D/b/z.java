package com.intellij.ide.b.D.b;

public class z extends n {
}
