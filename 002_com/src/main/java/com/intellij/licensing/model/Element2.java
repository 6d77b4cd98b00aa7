package com.intellij.licensing.model;

public interface Element2 {
}
