/*
 * Binds a Swing panel to a reactive remote panel model in both directions. Values arriving from
 * the model (size limits, cursor, local components, graphics configuration) are applied to the
 * panel. Panel-side changes (visibility, screen position, size, screen configuration) are written
 * back into the model. Painting and bitmap accounting go through a LuxRenderer, which is refreshed
 * when the panel becomes showing, becomes visible or changes graphics configuration. After the
 * first size, size updates are merged through a MergingUpdateQueue whose timespan follows a
 * registry value. Every subscription ends with the constructor lifetime, and signal listeners are
 * told about each received and sent value.
 */
package com.jetbrains.thinclient.lux.adapter

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.intellij.ui.ScreenUtil
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.jetbrains.rd.framework.impl.startAndAdviseSuccess
import com.jetbrains.rd.ide.model.LuxLayoutSource
import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.ide.model.LxWindow
import com.jetbrains.rd.platform.codeWithMe.statistics.entity.data.EntityStatisticsData
import com.jetbrains.rd.platform.codeWithMe.statistics.wire.WireStatsMode
import com.jetbrains.rd.platform.codeWithMe.lux.fromLx
import com.jetbrains.rd.platform.codeWithMe.lux.toLx
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.thinclient.lux.LuxClientService
import com.jetbrains.thinclient.lux.local.LuxFrontendLocalComponentBinder
import com.jetbrains.thinclient.lux.rendering.LuxRenderer
import com.jetbrains.thinclient.lux.rendering.LuxRendererListener
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import com.jetbrains.thinclient.ui.addDisplayChangeListener
import com.jetbrains.thinclient.unattendedHost.toModel
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.GraphicsConfiguration
import java.awt.event.HierarchyEvent
import java.awt.event.HierarchyListener
import javax.swing.SwingUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * All model advisers, Swing listeners, the registry listener and EDT coroutines are scoped to this
 * lifetime, so terminating it detaches the adapter from both panel and model.
 */
class LuxFrontendPanelAdapter(
  private val lifetime: Lifetime,
  private val panel: LuxFrontendPanel,
  private val model: LxPanel,
) {
  private val logger = Logger.getInstance(LuxFrontendPanelAdapter::class.java)
  /**
   * Used only for stack traces: when its trace level is on, each model write (visibility,
   * position, size, repaint request) logs a Throwable so the caller can be seen.
   */
  private val paranoidLogger = Logger.getInstance(
    decodeString(214168380 + (-20418).toChar().code, 214168380 + (-28128).toChar().code, 73955256076945L.toInt()) +
    LuxFrontendPanelAdapter::class.java.name)

  /**
   * The value is read when the queue is built, re-read on every updateSizeForModel call, and
   * pushed into the queue by the registry listener in init; a value of 0 makes every resize apply
   * at once.
   */
  private val resizingTimespan = Registry.get(
    decodeString(214168380 + (-20420).toChar().code, 214168380 + (-3869).toChar().code, 73955256076945L.toInt()))
  /**
   * Collects ResizeUpdate objects; since any ResizeUpdate can absorb another, a burst of resizes
   * within one timespan ends up as a single model write.
   */
  private val resizingQueue = MergingUpdateQueue(
    decodeString(214168380 + (-20419).toChar().code, 214168380 + (-24647).toChar().code, 73955256076945L.toInt()),
    resizingTimespan.asInteger(), true, MergingUpdateQueue.ANY_COMPONENT)

  /**
   * The service is looked up on each access rather than held in a field.
   */
  private val clientService: LuxClientService get() = LuxClientService.getInstance()

  /**
   * Built from model.graphics; updateRenderer, paintComponent and bitmapSizeInBytes all just
   * delegate to it.
   */
  private val renderer: LuxRenderer = LuxRenderer(lifetime, panel, model.graphics)

  /**
   * Iterated on every notification: "received" for values flowing from the model into the panel,
   * "sent" for values this adapter writes into the model.
   */
  val signalListeners = mutableListOf<LuxFrontendPanel.LuxComponentSignalListener>()

  private fun notifyListenersReceived(name: String, value: Any?) {
    signalListeners.forEach { it.signalReceived(name, value) }
  }

  private fun notifyListenersSent(name: String, value: Any?) {
    signalListeners.forEach { it.signalSent(name, value) }
  }

  /**
   * Stays null until enableStatisticsGathering succeeds.
   */
  var statisticsData: EntityStatisticsData? = null
    private set

  /**
   * The registration is scoped to the given lifetime, which may be shorter than the adapter's own.
   */
  fun addRendererListener(lifetime: Lifetime, listener: LuxRendererListener) = renderer.listeners.addUnique(lifetime, listener)

  /**
   * Listeners are notified before a binder is looked up, so a local component that no binder
   * accepts is still reported but gets no Swing component and no bounds or visibility
   * subscriptions.
   */
  private fun bindLocalComponent(lifetime: Lifetime, lcModel: LxLocalComponent) {
    val key = 71334932754221L
    logger.trace {
      decodeString(-179041620 + -(-31773).toChar().code, 179041620 + 20355, key.toInt()) + lcModel::class.simpleName +
      decodeString(-179041620 + -(-31778).toChar().code, -179041620 - 8966, key.toInt()) + model.location
    }
    notifyListenersReceived(decodeString(-179041620 + -(-31779).toChar().code, -179041620 - 21663, key.toInt()), lcModel)

    // The first extension whose accept returns true wins, so extension order decides which binder
    // handles a model that several accept.
    val binder = LuxFrontendLocalComponentBinder.EP_NAME.extensionList.firstOrNull { it.accept(lcModel) } ?: return
    val component = binder.bind(lifetime, lcModel, panel)

    lcModel.bounds.advise(lifetime) { bounds ->
      val boundsKey = 133415906453231L
      logger.trace {
        decodeString(1337307210 + 24293, 1337307210 + (-20131).toChar().code, boundsKey.toInt()) + bounds +
        decodeString(1337307210 + 24262, 1337307210 + 29668, boundsKey.toInt()) + lcModel.location
      }
      notifyListenersReceived(
        decodeString(1337307210 + 24294, -1337307210 + -(-21263).toChar().code, boundsKey.toInt()) + lcModel.location +
        decodeString(1337307210 + 24295, 1337307210 + 32146, boundsKey.toInt()), bounds)
      // Revalidation follows the bounds change so the panel's layout picks up the moved or resized
      // child.
      component.bounds = bounds.fromLx()
      component.revalidate()
    }

    lcModel.visible.advise(lifetime) { v ->
      val visibleKey = 82706920323543L
      logger.trace {
        decodeString(-1264956570 - -(-15196).toChar().code, -1264825500 + -(-400).toChar().code, visibleKey.toInt()) + v +
        decodeString(-1264956570 - -(-15166).toChar().code, -1264956570 - -(-4176).toChar().code, visibleKey.toInt()) + lcModel.location
      }
      notifyListenersReceived(
        decodeString(-1264956570 - -(-15195).toChar().code, -1264956570 - -(-2257).toChar().code, visibleKey.toInt()) + lcModel.location +
        decodeString(-1264956570 - -(-15194).toChar().code, 1264956570 - (-1283).toChar().code, visibleKey.toInt()), v)
      component.isVisible = v
    }

    // The component is added only if the lifetime is still alive, and removed from the panel when
    // that lifetime terminates.
    lifetime.bracketIfAlive({ panel.add(component) }, { panel.remove(component) })
  }

  /**
   * When turning visible, the renderer is refreshed before the model flag is written, so the
   * renderer is updated by the time the model reports the panel as visible.
   */
  fun setVisible(v: Boolean) {
    val key = 17170749328027L
    logger.trace {
      decodeString(-529916010 - -996, -529916010 - 5375, key.toInt()) + model.visible.valueOrNull +
      decodeString(-529916010 - -997, 529916010 - 22688, key.toInt()) + v +
      decodeString(-529916010 - -974, -529916010 - 5948, key.toInt()) + model.location
    }
    if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())
    notifyListenersSent(decodeString(-529916010 - -975, 529916010 - 7601, key.toInt()), v)
    if (v) updateRenderer()
    model.visible.set(v)
  }

  /**
   * Reads as false while the model has no visibility value yet.
   */
  val isVisible: Boolean get() = model.visible.valueOrDefault(false)

  /**
   * Precondition: the panel must be showing, since Component.locationOnScreen throws
   * IllegalComponentStateException otherwise; unlike size, the position is written on every call
   * even when unchanged.
   */
  fun updatePositionForModel() {
    val key = 64190444995197L
    val newPoint = panel.locationOnScreen
    notifyListenersSent(decodeString(-2136178860 - 21459, 2136178860 + 23456, key.toInt()), newPoint.toLx())
    logger.trace {
      decodeString(-2136178860 - 21454, -2136178860 - 31181, key.toInt()) + model.position.valueOrNull +
      decodeString(-2136178860 - 21453, 2136178860 + 7257, key.toInt()) + newPoint.toLx() +
      decodeString(-2136178860 - 21458, -2136178860 - 32408, key.toInt()) + model.location
    }
    if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())
    model.position.set(newPoint.toLx())
  }

  /**
   * Decides whether a panel size change reaches the model now or later. Example: if the panel is
   * 800x600 and the model already holds 800x600, nothing happens; if the model has no size yet, it
   * is written at once; otherwise a ResizeUpdate is queued.
   */
  fun updateSizeForModel() {
    val newSize = panel.size
    if (newSize.toLx() == model.size.valueOrNull) return

    // Computed before any write, so it reflects whether the model had any size at entry.
    val firstUpdate = model.size.valueOrNull == null
    // With frontend-driven layout, the first real size change also makes the panel visible through
    // setVisible, which refreshes the renderer and notifies listeners.
    val isFrontendSideHost = (model.layoutSource == LuxLayoutSource.Frontend)

    if (isFrontendSideHost) {
      if (!isVisible) {
        setVisible(true)
      }
    }

    // The first size and a zero merging timespan are applied at once, the rest is merged in the queue
    when {
      firstUpdate || resizingTimespan.asInteger() == 0 -> {
        doUpdateSizeForModel()
      }
      else -> {
        resizingQueue.queue(ResizeUpdate())
      }
    }
  }

  /**
   * Each instance gets a fresh identity object. canEat accepts any other ResizeUpdate, so queued
   * resizes collapse into one; run hops to the EDT with any modality, and the size is read from
   * the panel at that moment, so the latest size wins.
   */
  private inner class ResizeUpdate : Update(Any()) {
    override fun run() {
      launchOnEDT {
        doUpdateSizeForModel()
      }
    }

    override fun canEat(update: Update): Boolean {
      return update is ResizeUpdate
    }
  }

  /**
   * Rereads panel.size instead of using the size seen when the update was queued. Sizes with width
   * or height of 1 or less are dropped, e.g. 1x600 leaves the model's previous size in place.
   */
  private fun doUpdateSizeForModel() {
    val key = 136471821714179L
    val newSize = panel.size
    if (newSize.width <= 1 || newSize.height <= 1) return
    notifyListenersSent(decodeString(-764138100 - -32111, -764138100 - -(-18000).toChar().code, key.toInt()), newSize.toLx())
    logger.trace {
      decodeString(-764138100 - -32104, -764138100 - -(-25372).toChar().code, key.toInt()) + model.size.valueOrNull +
      decodeString(-764138100 - -32109, 764138100 - (-18951).toChar().code, key.toInt()) + newSize.toLx() +
      decodeString(-764138100 - -32112, -764138100 - -21558, key.toInt()) + model.location
    }
    if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())
    model.size.set(newSize.toLx())
  }

  /**
   * Also called from setVisible(true), the showing-changed hierarchy listener and the
   * graphicsConfiguration adviser.
   */
  fun updateRenderer() {
    renderer.updateRenderer()
  }

  /**
   * Precondition: g must be a Graphics2D, otherwise the cast throws ClassCastException.
   */
  fun paintComponent(g: Graphics) {
    renderer.draw(g as Graphics2D)
  }

  /**
   * The coroutine runs in the lifetime's scope, so it is cancelled with the lifetime;
   * ModalityState.any lets it run even while a modal dialog is open.
   */
  protected fun launchOnEDT(runnable: () -> Unit): Job = lifetime.coroutineScope.launch(
    Dispatchers.EDT + ModalityState.any().asContextElement()
  ) { runnable.invoke() }

  /**
   * The callback runs only when the requestRepaint call succeeds; a failed call never invokes it.
   * A registry flag chooses between running it later on the EDT via invokeLater or directly in the
   * success handler.
   */
  internal fun forceHostToRepaint(repaintFinishCb: (() -> Unit)? = null) {
    val key = 130705249566457L
    notifyListenersSent(decodeString(804769800 + (-30971).toChar().code, 804769800 + 17251, key.toInt()), null)
    logger.trace { decodeString(804769800 + (-30974).toChar().code, -804769800 - 23421, key.toInt()) + model.location }
    if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())
    model.requestRepaint.startAndAdviseSuccess(Unit) {
      val callbackKey = 109038309238143L
      logger.trace { decodeString(1974438480 + (-15787).toChar().code, -1974438480 + -(-4503).toChar().code, callbackKey.toInt()) + model.location }
      if (repaintFinishCb != null) {
        if (Registry.`is`(decodeString(1974438480 + (-15786).toChar().code, -1974438480 + -(-25013).toChar().code, callbackKey.toInt()))) {
          SwingUtilities.invokeLater { repaintFinishCb() }
        } else {
          repaintFinishCb()
        }
      }
    }
  }

  /**
   * Throws IllegalArgumentException unless wire statistics exist and are in per-entity mode. The
   * non-null assertion below relies on this check, because a null wireStats makes the mode null
   * and fails the require.
   */
  fun enableStatisticsGathering() {
    val key = 102089546270697L
    require(clientService.wireStats?.statisticsMode() == WireStatsMode.PerEntity) {
      decodeString(-1826329380 - 16072, -1826329380 - 10975, key.toInt())
    }
    statisticsData = clientService.wireStats!!.entityStatistics(model.rdid)
  }

  /**
   * Delegates to the renderer each time, so the value tracks the current bitmap.
   */
  internal val bitmapSizeInBytes: Long get() = renderer.bitmapSizeInBytes

  /**
   * Built from the class name, a fixed separator and the panel's luxId.
   */
  override fun toString(): String {
    val key = 26650235160861L
    return "${this::class.simpleName}${decodeString(-36961740 - -(-8517).toChar().code, 36961740 - (-4409).toChar().code, key.toInt())}${panel.luxId}"
  }

  /**
   * Sets up all subscriptions at construction. Each size constraint from the model is copied to
   * the panel and followed by revalidate so layout uses it; the preferred size also repaints.
   */
  init {
    val key = 73955256076945L
    model.minimumSize.advise(lifetime) { value ->
      val sizeKey = 113576478237612L
      logger.trace {
        decodeString(363063900 - 8192, -363063900 - -13326, sizeKey.toInt()) + value +
        decodeString(363063900 - 8201, 363063900 - 2287, sizeKey.toInt()) + model.location
      }
      notifyListenersReceived(decodeString(363063900 - 8185, 363063900 + 2860, sizeKey.toInt()), value)
      panel.minimumSize = value.fromLx()
      panel.revalidate()
    }
    model.maximumSize.advise(lifetime) { value ->
      val sizeKey = 72592045296170L
      logger.trace {
        decodeString(-1491969810 - -(-29959).toChar().code, 1491969810 - 32221, sizeKey.toInt()) + value +
        decodeString(-1491969810 - -(-29977).toChar().code, -1491969810 - -28669, sizeKey.toInt()) + model.location
      }
      notifyListenersReceived(decodeString(-1491969810 - -(-29960).toChar().code, 1491969810 - (-26361).toChar().code, sizeKey.toInt()), value)
      panel.maximumSize = value.fromLx()
      panel.revalidate()
    }
    model.preferredSize.advise(lifetime) { value ->
      val sizeKey = 49745633086038L
      logger.trace {
        decodeString(1321840950 + 29287, -1321840950 - 32197, sizeKey.toInt()) + value +
        decodeString(1321840950 + 29299, 1321840950 + 22369, sizeKey.toInt()) + model.location
      }
      notifyListenersReceived(decodeString(1321840950 + 29286, -1321840950 - 32575, sizeKey.toInt()), value)
      panel.preferredSize = value.fromLx()
      panel.revalidate()
      panel.repaint()

      // For a window model, the window is packed to the new preferred size and its bounds are then
      // clamped to the screen by ScreenUtil.fitToScreen.
      if (model is LxWindow) {
        val resizedWindow = SwingUtilities.windowForComponent(panel)
        if (resizedWindow != null) {
          resizedWindow.pack()
          val rect = resizedWindow.bounds
          ScreenUtil.fitToScreen(rect)
          resizedWindow.bounds = rect
        }
      }
    }
    model.cursor.advise(lifetime) { cursor ->
      val cursorKey = 138915811893928L
      notifyListenersReceived(decodeString(-610392990 - -(-6401).toChar().code, 610392990 - (-5136).toChar().code, cursorKey.toInt()), cursor)
      UIUtil.setCursor(panel, cursor.fromLx())
    }

    panel.addComponentListener(LuxPanelResizeListener(panel))

    panel.addHierarchyListener(LuxPanelParentListener(lifetime, panel))

    // The listener is registered with a disposable nested in the lifetime, so it is removed when
    // the lifetime ends.
    resizingTimespan.addListener(object : RegistryValueListener {
      override fun afterValueChanged(value: RegistryValue) {
        resizingQueue.setMergingTimeSpan(value.asInteger())
      }
    }, lifetime.createNestedDisposable())

    // Each local component is bound under its own entry lifetime lf, which its bounds and
    // visibility subscriptions and its membership in the panel are tied to.
    model.localComponents.view(lifetime) { lf, id, lcModel ->
      bindLocalComponent(lf, lcModel)
    }

    panel.addHierarchyListener(HierarchyListener {
      // Refresh the rendering once the panel becomes showing
      if ((it.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong()) != 0L) {
        if (panel.isShowing) {
          updateRenderer()
        }
      }
    })

    // Fires when the panel moves to another graphics configuration. Values that are null or not a
    // GraphicsConfiguration are ignored; otherwise the model gets the converted configuration,
    // which in turn triggers updateRenderer through the adviser at the end of init.
    panel.addPropertyChangeListener(
      decodeString(214168380 + (-20422).toChar().code, 214168380 + (-12654).toChar().code, key.toInt())) { propertyChangeEvent ->
      val listenerKey = 101882712948129L
      val configuration = propertyChangeEvent.newValue as? GraphicsConfiguration
      if (configuration != null) {
        val configurationModel = configuration.toModel()
        logger.trace {
          decodeString(1793692950 + 16206, 1793692950 + 12994, listenerKey.toInt()) + model +
          decodeString(1793692950 + 16207, 1793692950 + 13492, listenerKey.toInt()) + configurationModel
        }
        model.graphicsConfiguration.set(configurationModel)
      }
    }

    // Display changes may arrive off the EDT, so the panel's current configuration is read and
    // published on the EDT; a panel with no configuration is skipped.
    lifetime.addDisplayChangeListener {
      UIUtil.invokeLaterIfNeeded {
        val displayKey = 42012950998552L
        val configuration = panel.graphicsConfiguration
        if (configuration != null) {
          val configurationModel = configuration.toModel()
          logger.trace {
            decodeString(-419161860 - -(-4385).toChar().code, -419030790 + -(-21573).toChar().code, displayKey.toInt()) + model +
            decodeString(-419161860 - -(-4386).toChar().code, -419030790 + -(-4748).toChar().code, displayKey.toInt()) + configurationModel
          }
          model.graphicsConfiguration.set(configurationModel)
        }
      }
    }

    // Every new model graphics configuration, whether set from the property listener or the
    // display listener above, refreshes the renderer.
    model.graphicsConfiguration.advise(lifetime) {
      updateRenderer()
    }
  }

  companion object {
    /**
     * Holds 55 entries, indexed by decodeString.
     */
    private val encodedStrings: Array<String?>
    /**
     * Cache with the same 55 slots as encodedStrings; a slot is filled the first time its index is
     * requested.
     */
    private val decodedStrings: Array<String?>

    // Splits the packed string table into its encoded entries
    init {
      val strings = arrayOfNulls<String>(55)
      var count = 0
      var data = ""
      var length = data.length
      var chunkLength = 8
      var offset = -1
      var chunkKey = 53
      var lastPart = false
      while (true) {
        offset++
        val chars = data.substring(offset, offset + chunkLength).toCharArray()
        var position = 0
        do {
          val mask = when (position % 7) {
            0 -> 101; 1 -> 23; 2 -> 97; 3 -> 83; 4 -> 93; 5 -> 64; else -> 122
          }
          chars[position] = (chars[position].code xor (chunkKey xor mask)).toChar()
          position++
        } while (position < chars.size)
        strings[count++] = String(chars).intern()
        offset += chunkLength
        if (offset < length) {
          chunkLength = data[offset].code
          continue
        }
        if (lastPart) break
        data = ""
        length = data.length
        chunkLength = 29
        offset = -1
        chunkKey = 56
        lastPart = true
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(55)
    }

    // Decodes an entry of the string table on first use and caches it
    private fun decodeString(id: Int, seed: Int, key: Int): String {
      // The index comes from id xor key xor a constant, kept to the low 16 bits; it must fall in
      // 0..54, or the array access throws.
      val index = (id xor key xor 0x29ef) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The low byte of the entry's first character selects a shift value from a fixed 256-entry
        // table.
        val shift = when (chars[0].code and 0xff) {
          0 -> 63; 1 -> 138; 2 -> 103; 3 -> 202; 4 -> 154; 5 -> 96; 6 -> 205; 7 -> 191
          8 -> 150; 9 -> 32; 10 -> 175; 11 -> 37; 12 -> 217; 13 -> 40; 14 -> 41; 15 -> 144
          16 -> 179; 17 -> 84; 18 -> 134; 19 -> 206; 20 -> 43; 21 -> 214; 22 -> 122; 23 -> 255
          24 -> 77; 25 -> 252; 26 -> 133; 27 -> 90; 28 -> 70; 29 -> 69; 30 -> 192; 31 -> 75
          32 -> 248; 33 -> 54; 34 -> 25; 35 -> 19; 36 -> 28; 37 -> 121; 38 -> 141; 39 -> 200
          40 -> 45; 41 -> 12; 42 -> 253; 43 -> 15; 44 -> 89; 45 -> 88; 46 -> 209; 47 -> 155
          48 -> 199; 49 -> 94; 50 -> 7; 51 -> 67; 52 -> 215; 53 -> 31; 54 -> 190; 55 -> 229
          56 -> 10; 57 -> 100; 58 -> 140; 59 -> 156; 60 -> 117; 61 -> 178; 62 -> 198; 63 -> 207
          64 -> 171; 65 -> 251; 66 -> 29; 67 -> 99; 68 -> 110; 69 -> 58; 70 -> 244; 71 -> 16
          72 -> 4; 73 -> 125; 74 -> 232; 75 -> 18; 76 -> 72; 77 -> 254; 78 -> 241; 79 -> 26
          80 -> 44; 81 -> 223; 82 -> 30; 83 -> 76; 84 -> 181; 85 -> 208; 86 -> 245; 87 -> 46
          88 -> 195; 89 -> 86; 90 -> 81; 91 -> 177; 92 -> 87; 93 -> 157; 94 -> 98; 95 -> 51
          96 -> 22; 97 -> 227; 98 -> 187; 99 -> 203; 100 -> 231; 101 -> 149; 102 -> 158; 103 -> 97
          104 -> 116; 105 -> 52; 106 -> 218; 107 -> 106; 108 -> 169; 109 -> 189; 110 -> 128; 111 -> 20
          112 -> 68; 113 -> 66; 114 -> 219; 115 -> 79; 116 -> 137; 117 -> 224; 118 -> 120; 119 -> 130
          120 -> 108; 121 -> 186; 122 -> 53; 123 -> 226; 124 -> 47; 125 -> 170; 126 -> 74; 127 -> 166
          128 -> 212; 129 -> 8; 130 -> 238; 131 -> 159; 132 -> 80; 133 -> 59; 134 -> 24; 135 -> 176
          136 -> 101; 137 -> 240; 138 -> 71; 139 -> 129; 140 -> 180; 141 -> 237; 142 -> 235; 143 -> 247
          144 -> 35; 145 -> 213; 146 -> 161; 147 -> 61; 148 -> 92; 149 -> 221; 150 -> 38; 151 -> 236
          152 -> 83; 153 -> 153; 154 -> 228; 155 -> 111; 156 -> 204; 157 -> 220; 158 -> 82; 159 -> 216
          160 -> 95; 161 -> 50; 162 -> 73; 163 -> 164; 164 -> 60; 165 -> 139; 166 -> 105; 167 -> 211
          168 -> 124; 169 -> 34; 170 -> 249; 171 -> 65; 172 -> 9; 173 -> 243; 174 -> 210; 175 -> 188
          176 -> 185; 177 -> 33; 178 -> 5; 179 -> 197; 180 -> 48; 181 -> 160; 182 -> 109; 183 -> 174
          184 -> 57; 185 -> 168; 186 -> 14; 187 -> 6; 188 -> 148; 189 -> 172; 190 -> 132; 191 -> 56
          192 -> 194; 193 -> 146; 194 -> 11; 195 -> 36; 196 -> 112; 197 -> 151; 198 -> 119; 199 -> 233
          200 -> 239; 201 -> 115; 202 -> 78; 203 -> 145; 204 -> 91; 205 -> 225; 206 -> 201; 207 -> 193
          208 -> 104; 209 -> 230; 210 -> 143; 211 -> 242; 212 -> 162; 213 -> 222; 214 -> 126; 215 -> 1
          216 -> 102; 217 -> 27; 218 -> 93; 219 -> 183; 220 -> 49; 221 -> 182; 222 -> 147; 223 -> 0
          224 -> 167; 225 -> 136; 226 -> 152; 227 -> 85; 228 -> 246; 229 -> 55; 230 -> 250; 231 -> 127
          232 -> 184; 233 -> 163; 234 -> 107; 235 -> 42; 236 -> 114; 237 -> 64; 238 -> 113; 239 -> 3
          240 -> 2; 241 -> 165; 242 -> 234; 243 -> 131; 244 -> 173; 245 -> 123; 246 -> 13; 247 -> 142
          248 -> 17; 249 -> 21; 250 -> 23; 251 -> 118; 252 -> 39; 253 -> 196; 254 -> 135
          else -> 62
        }
        // Two byte keys are derived from seed xor key: its low byte and its second byte, each
        // minus the shift and wrapped into 0..255. Example: a low byte of 10 with a shift of 20
        // gives -10, which becomes 246.
        val mixed = seed xor key
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate running keys. After each character is decoded, its
        // key is rotated right by 3 within 8 bits and xored with the decoded character, so each
        // step depends on the earlier characters of the same parity.
        for (position in chars.indices) {
          if (position % 2 == 0) {
            chars[position] = (chars[position].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
          } else {
            chars[position] = (chars[position].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
          }
        }
        // The result is interned and cached, so later calls with the same index return the stored
        // string without decoding again.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
