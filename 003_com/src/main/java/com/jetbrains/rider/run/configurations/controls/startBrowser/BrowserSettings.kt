package com.jetbrains.rider.run.configurations.controls.startBrowser

import com.intellij.ide.browsers.WebBrowser
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.run.configurations.controls.ControlBase

data class BrowserSettings(val startAfterLaunch: Boolean = false, val withJavaScriptDebugger: Boolean = false, val myBrowser: WebBrowser? = null)

class BrowserSettingsEditor(name: String, id: String) : ControlBase(name, id) {
    val settings: IProperty<BrowserSettings> = Property(BrowserSettings())
    val isLaunchBrowserCheckBoxEditable: IProperty<Boolean> = Property(true)
}
