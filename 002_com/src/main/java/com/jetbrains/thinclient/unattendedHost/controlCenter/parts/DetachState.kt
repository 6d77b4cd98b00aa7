package com.jetbrains.thinclient.unattendedHost.controlCenter.parts

/** Whether the user has detached (pinned) the control-center popup. */
object DetachState {
  @Volatile var detached: Boolean = false
}

fun isDetached(): Boolean = DetachState.detached
