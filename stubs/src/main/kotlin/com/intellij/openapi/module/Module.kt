// Stand-in for the platform's module: a named part of a project.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project

interface Module {
  val name: String
  val project: Project
}
