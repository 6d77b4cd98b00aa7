package com.jetbrains.rider.microservices.urlResolver

import com.intellij.microservices.url.UrlPath
import com.jetbrains.rd.ide.model.RdUrlPath

/** The platform's URL path for a path the backend sent: exact segments stay text, {name} segments become variables. */
fun RdUrlPath.buildUrlPath(): UrlPath = UrlPath(segments.map { segment ->
  if (segment.startsWith("{") && segment.endsWith("}")) UrlPath.PathSegment.Variable(segment.removeSurrounding("{", "}"))
  else UrlPath.PathSegment.Exact(segment)
})
