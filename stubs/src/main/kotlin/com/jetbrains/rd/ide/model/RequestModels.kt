// Stand-in for the generated protocol models of async requests sent to the backend, its responses and patches.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

/** A request the frontend sends to the backend. */
abstract class RdRequest

/** Telemetry carried with a request: the trace context as a map. */
interface RdTelemetryDataHolder {
  val telemetryData: Map<String, String>?
}

class RdRequestHolder(val id: Long, val request: RdRequest, override val telemetryData: Map<String, String>?) : RdTelemetryDataHolder

class RdRequests(val requests: List<RdRequestHolder>, val timestamp: Long)

abstract class RdResponse(val requestId: Long) : IPrintable {
  override fun print(printer: PrettyPrinter) { printer.print("${javaClass.simpleName}(#$requestId)") }
}

class RdSuccessResponse(val patch: RdPatch?, requestId: Long) : RdResponse(requestId)

class RdFailureResponse(val message: String, requestId: Long) : RdResponse(requestId)

class RdRetryResponse(val message: String, requestId: Long) : RdResponse(requestId)

class RdResponses(val responses: List<RdResponse>, val timestamp: Long)

class UndoRdApplyPatchRequest(val patch: RdPatch) : RdRequest()

/** An editor action for the backend to run; speculative when the frontend ran it first. */
class RdCallEditorActionRequest(val editorId: TextControlId, val actionId: String, val isSpeculative: Boolean) : RdRequest()

/** A typed character for the backend; speculative when the frontend typed it first. */
class RdTypeKeyRequest(val editorId: TextControlId, val char: Char, val isSpeculative: Boolean) : RdRequest()

/** A patch the frontend recorded, for the backend to apply. */
class RdApplyPatchRequest(val patch: RdPatch) : RdRequest()

/** Requests go out as batches; the backend answers with responses and pushes its own patches. */
class RequestResponseModel {
  val requestsWithTime = Signal<RdRequests>()
  val responsesWithTime = Signal<RdResponses>()
  val backendPatches = Signal<RdPatch>()
  val backendBound = Property(false)
}

class DocumentsOperationModel : com.jetbrains.rd.framework.base.RdExtensible()

val DocumentsOperationModel.requestResponseModel: RequestResponseModel get() = getOrCreateExtension(RequestResponseModel::class.java) { RequestResponseModel() }

val IProtocol.documentsOperationModel: DocumentsOperationModel get() = getOrCreateExtension(DocumentsOperationModel::class.java) { DocumentsOperationModel() }

