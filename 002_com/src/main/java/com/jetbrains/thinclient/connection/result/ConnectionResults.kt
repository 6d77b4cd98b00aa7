package com.jetbrains.thinclient.connection.result

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager

sealed class ConnectionResult {
  open fun getProject(): Project? = null
}

object ConnectionClosed : ConnectionResult()

class ConnectionError(val error: Throwable?) : ConnectionResult()

class ConnectionFailure(val clientBuild: String, val hostBuild: String) : ConnectionResult()

class ConnectionReady(private val project: Project? = null) : ConnectionResult() {
  override fun getProject(): Project? = project ?: ProjectManager.getInstance().openProjects.firstOrNull()
}
