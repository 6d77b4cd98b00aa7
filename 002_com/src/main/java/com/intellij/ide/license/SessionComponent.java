package com.intellij.ide.license;

/** A component of a licensing session that can provide settings pages. */
public interface SessionComponent extends ConfigurableProvider {
}
