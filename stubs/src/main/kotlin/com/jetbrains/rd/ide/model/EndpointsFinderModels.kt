// Stand-in for the generated protocol models of the endpoints finder: the backend asks the frontend for URL path and query parameter references.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.impl.RdCall

/** A URL path as the backend sends it: its segments, `{name}` for a variable. */
data class RdUrlPath(val segments: List<String>)

data class RdFindFrontendUrlPathReferencesRequest(val path: RdUrlPath)
data class RdFindFrontedUrlQueryParameterReferencesRequest(val path: RdUrlPath, val name: String)

abstract class RdUsageReferenceType
class FrontendUrlPathSegmentUsageReference : RdUsageReferenceType() {
  override fun equals(other: Any?): Boolean = other is FrontendUrlPathSegmentUsageReference
  override fun hashCode(): Int = 1
}
class FrontendUrlQueryParameterUsageReference : RdUsageReferenceType() {
  override fun equals(other: Any?): Boolean = other is FrontendUrlQueryParameterUsageReference
  override fun hashCode(): Int = 2
}

/** A range of a project model node's document. */
data class RdDocumentPosition(val projectModelId: Int, val startOffset: Int, val endOffset: Int)

data class RdFrontendReferenceData(
  val position: RdDocumentPosition,
  val lineText: String,
  val lineNumber: Int,
  val startColumn: Int,
  val endColumn: Int,
  val referenceType: RdUsageReferenceType
)

class RdEndpointsFinder {
  val findFrontendUrlPathUsages = RdCall<RdFindFrontendUrlPathReferencesRequest, List<RdFrontendReferenceData>>("findFrontendUrlPathUsages")
  val findFrontendUrlPathDeclarations = RdCall<RdFindFrontendUrlPathReferencesRequest, List<RdFrontendReferenceData>>("findFrontendUrlPathDeclarations")
  val findFrontendUrlQueryParameterUsages = RdCall<RdFindFrontedUrlQueryParameterReferencesRequest, List<RdFrontendReferenceData>>("findFrontendUrlQueryParameterUsages")
  val findFrontendUrlQueryParameterDeclarations = RdCall<RdFindFrontedUrlQueryParameterReferencesRequest, List<RdFrontendReferenceData>>("findFrontendUrlQueryParameterDeclarations")
}

val Solution.rdEndpointsFinder: RdEndpointsFinder
  get() = getOrCreateExtension(RdEndpointsFinder::class.java) { RdEndpointsFinder() }
