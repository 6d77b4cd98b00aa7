package com.intellij.account.model;

public interface Element2 {
}
