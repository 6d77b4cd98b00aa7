package com.intellij.ide.runtime;

public class F {
}
