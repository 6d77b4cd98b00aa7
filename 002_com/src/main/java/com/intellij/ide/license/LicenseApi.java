package com.intellij.ide.license;

public abstract class LicenseApi extends LicensedAsset {
}
