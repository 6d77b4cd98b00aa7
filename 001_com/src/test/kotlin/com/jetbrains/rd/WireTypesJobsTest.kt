package com.jetbrains.rd

import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.framework.UnsafeBuffer
import com.jetbrains.rd.ide.model.BeAboveCellDelimiter
import com.jetbrains.rd.ide.model.ColorFilterModel
import com.jetbrains.rd.ide.model.ColorModel
import com.jetbrains.rd.ide.model.IconSource
import com.jetbrains.rd.ide.model.ImageIconInternWrapper
import com.jetbrains.rd.ide.model.ImageIconModel
import com.jetbrains.rd.ide.model.ImageSourceIconModel
import com.jetbrains.rd.ide.model.RdAbstractDocumentId
import com.jetbrains.rd.ide.model.RdTextControlId
import com.jetbrains.rider.model.RdSchemaCompareDiffInclusionState
import com.jetbrains.rider.model.RdSchemaCompareElement
import com.jetbrains.rider.model.RdSchemaCompareFolder
import com.jetbrains.rider.model.RdSchemaCompareNodeNames
import com.jetbrains.rider.model.RdSchemaCompareParticipantForProject
import com.jetbrains.rider.model.RdSchemaCompareParticipant_Unknown
import com.jetbrains.rider.model.RdSchemaCompareUpdateType
import com.jetbrains.rider.model.RdSqlProjWorkerProblemSeverity
import com.jetbrains.rider.model.RdSqlProjWorkerProblem_Unknown
import com.jetbrains.rider.model.RdSqlProjWorkerStartStatusFailure
import com.jetbrains.rider.model.RdSqlProjWorkerStartStatusSuccess
import com.jetbrains.rider.model.RdSsdtToolsInfo
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.protocol.IdeRootMarshallersProvider
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID

class WireTypesJobsTest {
  private val ctx = SerializationCtx(Serializers())

  private fun <T : Any> roundTrip(m: IMarshaller<T>, value: T, context: SerializationCtx = ctx): T {
    val buffer = UnsafeBuffer()
    m.write(context, buffer, value)
    return m.read(context, UnsafeBuffer(buffer.getArray()))
  }

  private val wrapper = ImageIconInternWrapper(7, "icons/run.svg", 1, listOf(IconSource("icons/run.svg", byteArrayOf(1, 2))))

  @Test
  fun `icon models round-trip through a buffer (J2)`() {
    val model = ImageIconModel(wrapper, 2f, ColorFilterModel(ColorModel(1, 2, 3), true))
    val read = roundTrip(ImageIconModel, model)
    assertEquals(model, read)
    assertEquals("icons/run.svg", read.wrapper.path)
    assertEquals(1, read.wrapper.sources.single().body!![0].toInt())
    assertEquals(ImageSourceIconModel("pack", "name"), roundTrip(ImageSourceIconModel, ImageSourceIconModel("pack", "name")))
  }

  @Test
  fun `wrapper equality is by identity only, and models print on one line (J2)`() {
    assertEquals(wrapper, wrapper.copy(path = "other"))
    assertEquals(ImageIconModel(wrapper), ImageIconModel(wrapper.copy(flags = 5)))
    assertTrue(!ImageIconModel(wrapper).toString().contains("\n"))
  }

  @Test
  fun `cell delimiter round-trips with its editor id, and its deep clone keeps its values in new properties (J2)`() {
    val delimiter = BeAboveCellDelimiter(RdTextControlId(RdAbstractDocumentId("d"), 3), emptyList(), true)
    assertEquals(delimiter.editorId, roundTrip(BeAboveCellDelimiter, delimiter, SerializationCtx(Serializers(IdeRootMarshallersProvider))).editorId)
    val clone = delimiter.deepClone()
    assertEquals(delimiter.editorId, clone.editorId)
    assertTrue(clone.isCodeCell)
    assertNotSame(delimiter._enabled, clone._enabled)
  }

  @Test
  fun `schema compare nodes and worker status round-trip (J3)`() {
    val folder = RdSchemaCompareFolder("dbo", 3, RdSchemaCompareUpdateType.Change, true, false, true, false, false, true,
                                       RdSchemaCompareDiffInclusionState.Included, true)
    assertEquals(folder, roundTrip(RdSchemaCompareFolder, folder))
    val element = RdSchemaCompareElement("T", "Table", RdSchemaCompareNodeNames("a", null), 4, RdSchemaCompareUpdateType.Add,
                                         false, false, true, false, false, true, RdSchemaCompareDiffInclusionState.Excluded, false)
    assertEquals(element, roundTrip(RdSchemaCompareElement, element))
    val project = RdSchemaCompareParticipantForProject(UUID.randomUUID(), "Db")
    assertEquals(project, roundTrip(RdSchemaCompareParticipantForProject, project))
    val success = RdSqlProjWorkerStartStatusSuccess(RdSsdtToolsInfo("/tools", "17"), 5123)
    assertEquals(success, roundTrip(RdSqlProjWorkerStartStatusSuccess, success))
    assertEquals("boom", roundTrip(RdSqlProjWorkerStartStatusFailure, RdSqlProjWorkerStartStatusFailure("boom")).reason)
  }

  @Test
  fun `unknown instances cannot be read and write their kept bytes last (J3)`() {
    assertThrows(NotImplementedError::class.java) { RdSchemaCompareParticipant_Unknown.read(ctx, UnsafeBuffer()) }
    assertThrows(NotImplementedError::class.java) { RdSqlProjWorkerProblem_Unknown.read(ctx, UnsafeBuffer()) }
    val unknown = RdSqlProjWorkerProblem_Unknown("t", null, 1, null, null, RdSqlProjWorkerProblemSeverity.Warning, RdId(9), byteArrayOf(5, 6))
    val buffer = UnsafeBuffer()
    RdSqlProjWorkerProblem_Unknown.write(ctx, buffer, unknown)
    val bytes = buffer.getArray()
    assertArrayEquals(byteArrayOf(5, 6), bytes.copyOfRange(bytes.size - 2, bytes.size))
  }
}
