package com.intellij.ide.licensing.license;

public class MarkerExtractor {
}
