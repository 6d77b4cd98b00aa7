package com.jetbrains.rider.environmentSetup.analyzers

import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rider.environmentSetup.ComponentsLocalReader
import com.jetbrains.rider.environmentSetup.ComponentsUpdatesReader
import com.jetbrains.rider.environmentSetup.SingleEnvironmentComponent

class DotNetCoreEnvironmentComponent(localReader: ComponentsLocalReader, remoteReader: ComponentsUpdatesReader)
    : SingleEnvironmentComponent(localReader, remoteReader) {
    override val id: String get() = "DotNetCore"
    override val presentableName: String get() = ".NET SDK"
    override fun supportedByOS(): Boolean = true
}

class MonoEnvironmentComponent(localReader: ComponentsLocalReader, remoteReader: ComponentsUpdatesReader)
    : SingleEnvironmentComponent(localReader, remoteReader) {
    override val id: String get() = "Mono"
    override val presentableName: String get() = "Mono"
    override fun supportedByOS(): Boolean = !SystemInfo.isWindows
}

/** [isCalledOnInitialStep]: judged from the first-start wizard rather than from the settings. */
class XamarinAndroidEnvironmentComponent(localReader: ComponentsLocalReader, remoteReader: ComponentsUpdatesReader,
                                         val isCalledOnInitialStep: Boolean)
    : SingleEnvironmentComponent(localReader, remoteReader) {
    override val id: String get() = "XamarinAndroid"
    override val presentableName: String get() = "Xamarin.Android"
    override fun supportedByOS(): Boolean = SystemInfo.isWindows || SystemInfo.isMac
}

class XamarinMaciosEnvironmentComponent(localReader: ComponentsLocalReader, remoteReader: ComponentsUpdatesReader)
    : SingleEnvironmentComponent(localReader, remoteReader) {
    override val id: String get() = "XamarinMacios"
    override val presentableName: String get() = "Xamarin.iOS and Xamarin.Mac"
    override fun supportedByOS(): Boolean = SystemInfo.isMac
}
