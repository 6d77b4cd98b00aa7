// Stand-in for the generated protocol models that describe which solution to open and how.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

abstract class RdSolutionDescription : IPrintable {
  override fun print(printer: PrettyPrinter) { printer.print(toString()) }
}

/** A solution file on disk: its folder and its file name. */
data class RdExistingSolution(val solutionDirectory: String, val solutionName: OptProperty<String>, val projectFilePaths: List<String> = emptyList()) : RdSolutionDescription() {
  constructor(solutionDirectory: String, solutionName: String) : this(solutionDirectory, OptProperty(solutionName))
  override fun toString(): String = "RdExistingSolution(solutionDirectory=$solutionDirectory, solutionName=${solutionName.valueOrNull})"
}

/** A folder with some project files and no solution file. */
data class RdVirtualSolution(val solutionName: String, val solutionDirectory: String, val projectFilePaths: List<String>) : RdSolutionDescription()

/** A new empty solution in a temporary folder. */
data class RdTemporarySolution(val solutionName: String, val solutionTempDirectory: String, val tag: String? = null) : RdSolutionDescription()

abstract class RdSolutionOpenStrategy(val description: RdSolutionDescription) : IPrintable {
  override fun print(printer: PrettyPrinter) { printer.print(toString()) }
}

class RdOpenSolution(description: RdSolutionDescription, val restorePackages: Boolean) : RdSolutionOpenStrategy(description) {
  override fun toString(): String = "RdOpenSolution(description=$description, restorePackages=$restorePackages)"
}
