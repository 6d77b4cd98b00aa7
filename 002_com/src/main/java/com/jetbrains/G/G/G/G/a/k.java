package com.jetbrains.G.G.G.G.a;

public class k {
}
