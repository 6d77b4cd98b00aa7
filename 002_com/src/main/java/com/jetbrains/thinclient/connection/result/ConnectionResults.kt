package com.jetbrains.thinclient.connection.result

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager

/** How an attempt to connect ended. */
sealed class ConnectionResult {
  /** The project the connection opened, if any. */
  open fun getProject(): Project? = null
}

object ConnectionClosed : ConnectionResult()

class ConnectionError(val error: Throwable?) : ConnectionResult()

/** The client and host builds do not match. */
class ConnectionFailure(val clientBuild: String, val hostBuild: String) : ConnectionResult()

class ConnectionReady(private val project: Project? = null) : ConnectionResult() {
  override fun getProject(): Project? = project ?: ProjectManager.getInstance().openProjects.firstOrNull()
}
