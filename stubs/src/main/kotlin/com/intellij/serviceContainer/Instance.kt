// Stand-in for the platform's service look-up by type.
package com.intellij.serviceContainer

import com.intellij.openapi.application.ApplicationManager

/** The application service of type [T]. */
inline fun <reified T : Any> instance(): T = ApplicationManager.getApplication().getService(T::class.java) ?: error("no service ${T::class.java.name}")
