package com.intellij.ide.license;

public class Item extends Node2 {
}
