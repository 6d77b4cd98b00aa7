package com.jetbrains.G.G.G.G.r.r;

public class F implements com.jetbrains.G.G.G.G.r.B {
}
