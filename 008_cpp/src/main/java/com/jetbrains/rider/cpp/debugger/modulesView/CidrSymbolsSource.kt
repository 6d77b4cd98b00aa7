package com.jetbrains.rider.cpp.debugger.modulesView

/**
 * Where the debugger loaded a module's symbols from.
 */
interface CidrSymbolsSource {
  val presentableText: String
}

/**
 * Symbols read from a file, e.g. a .pdb, .debug or .dSYM file.
 */
data class CidrFileSymbolsSource(val path: String) : CidrSymbolsSource {
  override val presentableText: String
    get() = path
}
