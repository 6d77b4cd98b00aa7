// Stand-in for the protocol platform's key of the folder a project is opened from, known before the project initialises.
package com.jetbrains.rd.platform

import com.intellij.openapi.util.Key

@JvmField val rdEarlyProjectDir: Key<String> = Key.create("rd.earlyProjectDir")
