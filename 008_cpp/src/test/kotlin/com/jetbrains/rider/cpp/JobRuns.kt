package com.jetbrains.rider.cpp

import com.intellij.openapi.project.ProjectManager
import standin.Jobs
import java.io.File

/** Runs [job] on the project of [folder] with the run's settings [properties]. */
fun runJob(folder: File, job: String, vararg properties: Pair<String, String>): String {
  properties.forEach { (k, v) -> System.setProperty(k, v) }
  try {
    return Jobs.run(ProjectManager.open(folder), job)
  }
  finally {
    properties.forEach { System.clearProperty(it.first) }
  }
}
