package com.jetbrains.G.G.G.G.r.b;

public class b {
}
