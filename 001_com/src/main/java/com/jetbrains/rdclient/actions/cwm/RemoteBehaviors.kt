package com.jetbrains.rdclient.actions.cwm

import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior

/** The behaviour the backend names for an action, or null when it names none (or one this side does not know). */
fun String?.toRemoteBehavior(): ActionRemoteBehavior? = this?.let { name -> ActionRemoteBehavior.values().firstOrNull { it.name == name } }
