package com.jetbrains.rider.run

/** A state that checks, just before it runs, that what it starts is still there; a failure stops the run. */
interface ICheckableRunProfileState {
  suspend fun checkBeforeExecution()
}

/** A run profile that starts or attaches to a .NET process. */
interface IDotNetRunProfile : com.intellij.execution.configurations.RunProfile
