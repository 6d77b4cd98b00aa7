package com.intellij.ide.license;

public abstract class LicensedAsset implements com.intellij.account.model.LicenseEntry, com.intellij.licensing.model.Element2 {
}
