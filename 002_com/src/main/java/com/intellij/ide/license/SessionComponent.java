package com.intellij.ide.license;

public interface SessionComponent extends ConfigurableProvider {
}
