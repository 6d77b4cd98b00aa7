package com.jetbrains.codewithme.crypto;

public class Formatter {
}
