package com.jetbrains.rider.cpp.debugger.modulesView

interface CidrSymbolsSource {
    val presentableText: String
}

data class CidrFileSymbolsSource(val path: String) : CidrSymbolsSource {
    override val presentableText: String
        get() = path
}
