// Stand-in for the platform's one-argument function.
package com.intellij.util

fun interface Function<Param, Result> {
  fun `fun`(param: Param): Result
}
