package com.intellij.ide.license.session;

public class BuildRecord implements com.intellij.account.model.Element2 {
}
