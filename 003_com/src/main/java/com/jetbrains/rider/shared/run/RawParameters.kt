package com.jetbrains.rider.shared.run

import com.intellij.execution.configurations.GeneralCommandLine

/** Adds the parameters of [raw], split as a command line is (quotes group), after the other parameters. */
fun GeneralCommandLine.withRawParameters(raw: String): GeneralCommandLine = apply { parametersList.addParametersString(raw) }
