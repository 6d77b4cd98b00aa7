/*
 * Describes one loaded debugger module by name, optional path, load order and UUID, and keeps a
 * reactive list of the symbol sources attached to it; symbol file paths come in as strings and are
 * wrapped before being appended.
 */
package com.jetbrains.rider.cpp.debugger.modulesView

import com.intellij.xdebugger.impl.modulesView.DebuggerModule
import com.intellij.xdebugger.impl.modulesView.ModuleListener
import com.jetbrains.rd.util.reactive.ViewableList
import java.nio.file.Path
import java.util.UUID

/**
 * Debugger module that exposes the symbol files loaded for it.
 */
class CidrDebuggerModule(
        override val name: String,
        override val location: Path?,
        override val loadOrder: Int,
        override val id: UUID) : DebuggerModule {
    /**
     * Subscribers to this ViewableList see each added source as it arrives.
     */
    val loadedSymbols = ViewableList<CidrSymbolsSource>()

    fun addSymbolFile(symbolFilePath: String){
        // Nothing checks for duplicates, so adding the same path twice leaves two entries.
        loadedSymbols.add(CidrFileSymbolsSource(symbolFilePath))
    }

    // Listeners are not tracked.
    override fun addListener(listener: ModuleListener) {
    }

    override fun removeListener(listener: ModuleListener) {
    }
}
