package com.jetbrains.G.G.G.G.r.r;

public class b implements com.jetbrains.G.G.G.G.r.B {
}
