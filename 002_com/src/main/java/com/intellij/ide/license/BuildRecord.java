package com.intellij.ide.license;

public abstract class BuildRecord implements com.intellij.account.model.LicenseEntry {
}
