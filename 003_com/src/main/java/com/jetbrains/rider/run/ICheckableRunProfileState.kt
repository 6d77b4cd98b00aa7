package com.jetbrains.rider.run

/** A state that checks, just before it runs, that what it starts is still there; a failure stops the run. */
interface ICheckableRunProfileState {
  suspend fun checkBeforeExecution()
}

interface IDotNetRunProfile : com.intellij.execution.configurations.RunProfile
