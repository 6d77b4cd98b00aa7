package com.jetbrains.G.G.G.G.r.r;

public class I implements com.jetbrains.G.G.G.G.r.B {
}
