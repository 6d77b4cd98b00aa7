package com.jetbrains.rdclient.actions.cwm

import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior

fun String?.toRemoteBehavior(): ActionRemoteBehavior? = this?.let { name -> ActionRemoteBehavior.values().firstOrNull { it.name == name } }
