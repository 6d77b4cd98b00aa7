// Stand-in for the generated protocol models that the thin client reads: quick documentation, browser resources, panels, drag and drop, files.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.ViewableList

// quick documentation
class SessionRequest(val editorId: TextControlId, val offset: Int)
class QuickDocElementInfo(val descriptionHtml: String?)
class QuickDocSession(val initialInfo: QuickDocElementInfo?) {
  val fetchInfoByLink = RdCall<String, QuickDocElementInfo>("fetchInfoByLink")
}
class QuickDocHostModel {
  val startQuickDocSession = RdCall<SessionRequest, QuickDocSession>("startQuickDocSession")
}
val Solution.quickDocHostModel: QuickDocHostModel get() = getOrCreateExtension(QuickDocHostModel::class.java) { QuickDocHostModel() }

// browser resources
class RdCefHeader(val name: String, val value: String)
class RdCefRequestModel(val url: String, val method: String, val headers: List<RdCefHeader>)
class RdCefFrame(val name: String?, val url: String?)
class RdCefResourceRequest(val request: RdCefRequestModel, val frame: RdCefFrame?)
class RdCefResponse(
  val status: Int,
  val errorCode: Int,
  val statusText: String,
  val mimeType: String,
  val headers: List<RdCefHeader>,
  val length: Int,
  val redirectUrl: String?,
)
class RdCefBrowser {
  val resourceRequest = RdCall<RdCefResourceRequest, RdCefResponse>("resourceRequest")
  val nextDataChunk = RdCall<Int, ByteArray>("nextDataChunk")
}

// backend panels
data class LxPoint(val x: Int, val y: Int)
data class LxSize(val width: Int, val height: Int)
data class LxBounds(val x: Int, val y: Int, val width: Int, val height: Int)
enum class LxCursor { Default, Hand, Text, Wait, Move, Crosshair }
class LxGraphicsConfiguration(val bounds: LxBounds, val scale: Double)
class LxGraphics
enum class LuxLayoutSource { Frontend, Backend }
open class LxLocalComponent(val location: String) {
  val bounds = OptProperty<LxBounds>()
  val visible = OptProperty<Boolean>()
}
open class LxPanel(val location: String, val layoutSource: LuxLayoutSource = LuxLayoutSource.Backend) {
  var rdid: com.jetbrains.rd.framework.RdId = com.jetbrains.rd.framework.RdId.Null
  val graphics = LxGraphics()
  val visible = OptProperty<Boolean>()
  val position = OptProperty<LxPoint>()
  val size = OptProperty<LxSize>()
  val minimumSize = OptProperty<LxSize>()
  val maximumSize = OptProperty<LxSize>()
  val preferredSize = OptProperty<LxSize>()
  val cursor = OptProperty<LxCursor>()
  val graphicsConfiguration = OptProperty<LxGraphicsConfiguration>()
  val localComponents: IViewableList<LxLocalComponent> = ViewableList()
  val requestRepaint = RdCall<Unit, Unit>("requestRepaint")
}
class LxWindow(location: String, layoutSource: LuxLayoutSource = LuxLayoutSource.Backend) : LxPanel(location, layoutSource)

// drag and drop in the project view
enum class RdDndActionType { Copy, Move, Link }
enum class RdDndOrderType { None, Before, Into }
enum class RdDndTargetType { Default, Reorder, Into }

// files
data class RdFileId(val id: Int)
class FileTransmissionRequest(val fileName: String, val fileSize: Long)
