package com.jetbrains.rider.debugger

interface IRiderDebuggable
