/*
 * Provides remote debugger tools whose base directory is the app data folder of a remote machine
 * guessed from the given credentials.
 */
package com.jetbrains.rider.debugger.attach.remoting.tools.remote

import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteCredentials
import com.jetbrains.rider.PathInfo
import com.jetbrains.rider.debugger.attach.remoting.machines.RemoteMachine
import com.jetbrains.rider.run.scope

class DefaultRemoteDebuggerTools private constructor(
  remoteMachine: RemoteMachine,
  project: Project
) : RemoteDebuggerToolsBase(remoteMachine, project) {

  companion object {
    /**
     * The constructor is private because building the machine needs the suspending
     * RemoteMachine.guess, which runs in the project's scope.
     */
    suspend fun create(credentials: RemoteCredentials, project: Project) =
      DefaultRemoteDebuggerTools(RemoteMachine.guess(project.scope, credentials), project)
  }

  /**
   * Queried again on each call, since nothing is cached here.
   */
  override suspend fun getBaseDirectory(): PathInfo = remoteMachine.getAppDataFolder()
}
