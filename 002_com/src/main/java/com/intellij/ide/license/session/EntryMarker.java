package com.intellij.ide.license.session;

public class EntryMarker extends com.intellij.ide.license.Item {
}
