package com.jetbrains.thinclient.unattendedHost.controlCenter.parts

object DetachState {
  @Volatile var detached: Boolean = false
}

fun isDetached(): Boolean = DetachState.detached
