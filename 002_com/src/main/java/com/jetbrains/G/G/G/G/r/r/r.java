package com.jetbrains.G.G.G.G.r.r;

public class r implements com.jetbrains.G.G.G.G.r.B {
}
