package com.intellij.ide.license.session;

public class HandleGroup {
}
