// Stand-in for the generated protocol model of the solution's lifecycle: when the backend's project model is ready.
package com.jetbrains.rider.model

import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.Property

class RiderSolutionLifecycle {
  val isProjectModelReady = Property(false)
}

val Solution.riderSolutionLifecycle: RiderSolutionLifecycle
  get() = getOrCreateExtension(RiderSolutionLifecycle::class.java) { RiderSolutionLifecycle() }
