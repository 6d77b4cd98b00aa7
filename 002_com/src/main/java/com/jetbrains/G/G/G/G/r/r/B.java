package com.jetbrains.G.G.G.G.r.r;

public class B implements com.jetbrains.G.G.G.G.r.B {
}
