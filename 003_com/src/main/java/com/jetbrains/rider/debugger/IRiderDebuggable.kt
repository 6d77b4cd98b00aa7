package com.jetbrains.rider.debugger

/** A run profile that the .NET debugger can debug. */
interface IRiderDebuggable
