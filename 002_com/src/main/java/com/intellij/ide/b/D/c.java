package com.intellij.ide.b.D;

import com.intellij.ide.license.b;

public interface c {

  String G(com.intellij.ide.b.k entry, long seed);

  String b(long seed, com.intellij.G.I.D element);

  String G(com.intellij.G.I.D element, long seed);

  String D(long seed, com.intellij.G.I.D element);

  String r(int seedHigh, com.intellij.G.I.D element, short seedMid, char seedLow);

  String a(com.intellij.G.I.D element, long seed);

  String G(int seedHigh, com.intellij.G.I.D element, com.intellij.ide.b.k entry, short seedMid, char seedLow);
}
