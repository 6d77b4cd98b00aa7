package com.jetbrains.G.G.G.G.r;

/**
 * A message digest of the bundled crypto code; its members are reached by number.
 */
public interface B {
}
