package com.intellij.ide.license;

public abstract class MetadataAsset extends LicensedAsset {
}
