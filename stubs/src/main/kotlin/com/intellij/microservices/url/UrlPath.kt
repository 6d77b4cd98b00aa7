// Stand-in for the platform's microservices URL path model: a list of exact or variable segments.
package com.intellij.microservices.url

class UrlPath(val segments: List<PathSegment>) {
  sealed class PathSegment {
    data class Exact(val value: String) : PathSegment()
    data class Variable(val variableName: String?) : PathSegment()
  }

  /** Whether [other] names the same path; a variable segment matches any one segment. */
  fun isCompatibleWith(other: UrlPath): Boolean =
    segments.size == other.segments.size && segments.zip(other.segments).all { (a, b) ->
      a is PathSegment.Variable || b is PathSegment.Variable || a == b
    }

  fun getPresentation(): String = segments.joinToString("/") {
    when (it) { is PathSegment.Exact -> it.value; is PathSegment.Variable -> "{${it.variableName ?: ""}}" }
  }

  override fun equals(other: Any?): Boolean = other is UrlPath && other.segments == segments
  override fun hashCode(): Int = segments.hashCode()
  override fun toString(): String = getPresentation()
}
