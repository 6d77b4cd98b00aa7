package com.jetbrains.G.G.G.G.r.D;

public class F {
}
