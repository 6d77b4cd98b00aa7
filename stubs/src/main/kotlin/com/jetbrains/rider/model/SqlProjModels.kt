// Stand-in for the generated protocol models of SQL projects and schema compare: the bases and value types the in-tree models build on.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

enum class RdSchemaCompareUpdateType { Add, Change, Delete, NoChange }

enum class RdSchemaCompareDiffInclusionState { Included, Excluded, PartiallyIncluded }

enum class RdSqlProjWorkerProblemSeverity { Error, Warning, Info }

abstract class RdSchemaCompareNode(
  val id: Int,
  val updateType: RdSchemaCompareUpdateType,
  val canBeToggled: Boolean,
  val isRefactored: Boolean,
  val isSupported: Boolean,
  val isEqual: Boolean,
  val isComposing: Boolean,
  val isVisible: Boolean,
  val inclusionState: RdSchemaCompareDiffInclusionState,
  val hasChildren: Boolean,
) : IPrintable

/** The object's names on the source and the target side. */
data class RdSchemaCompareNodeNames(val sourceName: String?, val targetName: String?) : IPrintable {
  override fun print(printer: PrettyPrinter) { printer.print("RdSchemaCompareNodeNames($sourceName, $targetName)") }

  companion object : IMarshaller<RdSchemaCompareNodeNames> {
    override val _type: KClass<*> = RdSchemaCompareNodeNames::class
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) =
      RdSchemaCompareNodeNames(buffer.readNullable { buffer.readString() }, buffer.readNullable { buffer.readString() })
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSchemaCompareNodeNames) {
      buffer.writeNullable(value.sourceName) { buffer.writeString(it) }
      buffer.writeNullable(value.targetName) { buffer.writeString(it) }
    }
  }
}

abstract class RdSchemaCompareParticipant(val name: String) : IPrintable

abstract class RdSqlProjWorkerProblem(
  val text: String,
  val document: String?,
  val errorCode: Int?,
  val line: Int?,
  val column: Int?,
  val severity: RdSqlProjWorkerProblemSeverity,
) : IPrintable

abstract class RdSqlProjWorkerStartStatus : IPrintable

/** The SSDT tools the SqlProj worker found: their folder and version. */
data class RdSsdtToolsInfo(val path: String, val version: String) : IPrintable {
  override fun print(printer: PrettyPrinter) { printer.print("RdSsdtToolsInfo($path, $version)") }

  companion object : IMarshaller<RdSsdtToolsInfo> {
    override val _type: KClass<*> = RdSsdtToolsInfo::class
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = RdSsdtToolsInfo(buffer.readString(), buffer.readString())
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSsdtToolsInfo) {
      buffer.writeString(value.path)
      buffer.writeString(value.version)
    }
  }
}
