// Stand-in for the platform's service look-up by type.
package com.intellij.serviceContainer

import com.intellij.openapi.application.ApplicationManager

/** The service of type [T]: the application's, else that of an open project (this host does not track which container a coroutine runs in). */
inline fun <reified T : Any> instance(): T = ApplicationManager.getApplication().getService(T::class.java)
  ?: com.intellij.openapi.project.ProjectManager.getInstance().openProjects.firstNotNullOfOrNull { it.getService(T::class.java) }
  ?: error("no service ${T::class.java.name}")
