package com.intellij.ide.b.D.b;

public class G4 extends n {
}
