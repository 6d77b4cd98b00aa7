package com.intellij.ide.license;

public class Node2 {
}
