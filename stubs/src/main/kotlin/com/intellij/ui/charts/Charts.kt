// Stand-in for the platform's chart library: line charts of datasets in a Swing component, with grid, ranges and overlays.
package com.intellij.ui.charts

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Insets
import java.awt.Paint
import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.geom.Path2D
import java.awt.geom.Point2D
import javax.swing.JComponent

data class Coordinates<X : Number, Y : Number>(val x: X, val y: Y)

infix fun <X : Number, Y : Number> X.to(y: Y): Coordinates<X, Y> = Coordinates(this, y)

/** Something painted on a chart. */
interface ChartComponent {
  fun paintComponent(g: Graphics2D)
}

/** A chart: its size, margins and Swing component. */
abstract class ChartWrapper : ChartComponent {
  var margins: Insets = Insets(0, 0, 0, 0)
  var isBorderPainted: Boolean = false
  var overlays: List<ChartComponent> = ArrayList()
    set(value) {
      field = value
      value.filterIsInstance<Overlay<*>>().forEach { it.attach(this) }
    }

  val component: JComponent by lazy { createComponent() }
  val width: Int get() = component.width
  val height: Int get() = component.height
  val background: Color get() = component.background ?: Color.WHITE

  protected open fun createComponent(): JComponent = object : JComponent() {
    init {
      isOpaque = false
      putClientProperty(ChartWrapper::class.java, this@ChartWrapper)
      val mouse = object : MouseAdapter() {
        override fun mouseMoved(e: MouseEvent) { setMouse(e.point) }
        override fun mouseEntered(e: MouseEvent) { setMouse(e.point) }
        override fun mouseExited(e: MouseEvent) { setMouse(null) }
      }
      addMouseListener(mouse)
      addMouseMotionListener(mouse)
    }

    override fun paintComponent(g: Graphics) {
      val g2 = g.create() as Graphics2D
      try {
        this@ChartWrapper.paintComponent(g2)
        overlays.forEach { it.paintComponent(g2) }
      } finally {
        g2.dispose()
      }
    }

    private fun setMouse(point: Point?) {
      overlays.filterIsInstance<Overlay<*>>().forEach { it.mouseLocation = point }
      repaint()
    }
  }
}

/** Painted above a chart, which it can read through [chart]. */
abstract class Overlay<T : ChartWrapper> : ChartComponent {
  lateinit var chart: T
  var mouseLocation: Point? = null

  @Suppress("UNCHECKED_CAST")
  internal fun attach(wrapper: ChartWrapper) { chart = wrapper as T }
}

/** The x and y bounds of a chart; a bound not yet known is null. */
class MinMax<X : Number, Y : Number> {
  private var _xMin: X? = null
  private var _xMax: X? = null
  private var _yMin: Y? = null
  private var _yMax: Y? = null

  var xMin: X get() = _xMin ?: error("xMin is not set"); set(v) { _xMin = v }
  var xMax: X get() = _xMax ?: error("xMax is not set"); set(v) { _xMax = v }
  var yMin: Y get() = _yMin ?: error("yMin is not set"); set(v) { _yMin = v }
  var yMax: Y get() = _yMax ?: error("yMax is not set"); set(v) { _yMax = v }

  val isInitialized: Boolean get() = _xMin != null && _xMax != null && _yMin != null && _yMax != null

  fun process(point: Coordinates<X, Y>) {
    if (_xMin == null || point.x.toDouble() < _xMin!!.toDouble()) _xMin = point.x
    if (_xMax == null || point.x.toDouble() > _xMax!!.toDouble()) _xMax = point.x
    if (_yMin == null || point.y.toDouble() < _yMin!!.toDouble()) _yMin = point.y
    if (_yMax == null || point.y.toDouble() > _yMax!!.toDouble()) _yMax = point.y
  }

  internal fun copyFrom(other: MinMax<X, Y>) {
    _xMin = other._xMin; _xMax = other._xMax; _yMin = other._yMin; _yMax = other._yMax
  }
}

open class XYLineDataset<X : Number, Y : Number> {
  var label: String? = null
  var lineColor: Paint = Color.BLUE
  var fillColor: Paint? = null
  var isModificationFirst: Boolean = false
  var stroke: BasicStroke = BasicStroke(1.5f)
  val data: Iterable<Coordinates<X, Y>> = ArrayList()

  private val points: MutableList<Coordinates<X, Y>> get() = data as MutableList<Coordinates<X, Y>>

  fun add(vararg values: Coordinates<X, Y>) { points.addAll(values) }
  fun addAll(values: Collection<Coordinates<X, Y>>) { points.addAll(values) }
  fun clear() = points.clear()
}

/** The lines of a grid: values from a start, at a fixed step. */
fun interface ValueIterable<T : Number> {
  fun values(min: T, max: T): Iterable<T>
}

@Suppress("UNCHECKED_CAST")
fun <T : Number> generator(step: T): ValueIterable<T> = ValueIterable { min, max ->
  val s = step.toDouble()
  if (s <= 0.0) return@ValueIterable emptyList()
  val first = Math.ceil(min.toDouble() / s) * s
  val out = ArrayList<T>()
  var v = first
  while (v <= max.toDouble() && out.size < 10_000) {
    out += when (step) {
      is Long -> v.toLong()
      is Int -> v.toInt()
      is Float -> v.toFloat()
      else -> v
    } as T
    v += s
  }
  out
}

/** One grid line as it is about to be painted; a painter may hide it or give it a label. */
class GridLine<X : Number, Y : Number, T : Number>(val value: T, val bounds: MinMax<X, Y>) {
  var paintLine: Boolean = true
  var label: String? = null
  var color: Color = Color.LIGHT_GRAY
}

class Grid<X : Number, Y : Number> {
  var xLines: ValueIterable<X>? = null
  var yLines: ValueIterable<Y>? = null
  var xPainter: (GridLine<X, Y, X>.() -> Unit)? = null
  var yPainter: (GridLine<X, Y, Y>.() -> Unit)? = null
}

fun <X : Number, Y : Number> Grid<X, Y>.xPainter(painter: GridLine<X, Y, X>.() -> Unit) { xPainter = painter }

fun <X : Number, Y : Number> Grid<X, Y>.yPainter(painter: GridLine<X, Y, Y>.() -> Unit) { yPainter = painter }

abstract class LineChart<X : Number, Y : Number, D : XYLineDataset<X, Y>> : ChartWrapper() {
  var datasets: List<D> = ArrayList()
  val ranges: MinMax<X, Y> = MinMax()
  val grid: Grid<X, Y> = Grid()

  abstract fun createDataset(): D

  fun getDataset(label: String): D = datasets.firstOrNull { it.label == label } ?: error("no dataset '$label'")

  fun clear() = datasets.forEach { it.clear() }

  /** The bounds set in [ranges], the rest taken from the data. */
  fun findMinMax(): MinMax<X, Y> {
    val fromData = MinMax<X, Y>()
    datasets.forEach { d -> d.data.forEach { fromData.process(it) } }
    val result = MinMax<X, Y>()
    result.copyFrom(fromData)
    runCatching { ranges.xMin }.getOrNull()?.let { result.xMin = it }
    runCatching { ranges.xMax }.getOrNull()?.let { result.xMax = it }
    runCatching { ranges.yMin }.getOrNull()?.let { result.yMin = it }
    runCatching { ranges.yMax }.getOrNull()?.let { result.yMax = it }
    return result
  }

  /** Where a value lies on the component, inside the margins. */
  fun findLocation(minMax: MinMax<X, Y>, value: Coordinates<X, Y>): Point2D.Double {
    val plotWidth = (width - margins.left - margins.right).toDouble()
    val plotHeight = (height - margins.top - margins.bottom).toDouble()
    val xSpan = minMax.xMax.toDouble() - minMax.xMin.toDouble()
    val ySpan = minMax.yMax.toDouble() - minMax.yMin.toDouble()
    val x = margins.left + if (xSpan == 0.0) 0.0 else (value.x.toDouble() - minMax.xMin.toDouble()) / xSpan * plotWidth
    val y = height - margins.bottom - if (ySpan == 0.0) 0.0 else (value.y.toDouble() - minMax.yMin.toDouble()) / ySpan * plotHeight
    return Point2D.Double(x, y)
  }

  /** Where a grid line's label goes, relative to the line's foot. */
  open fun findGridLabelOffset(line: GridLine<*, *, *>, g: Graphics2D): Coordinates<Double, Double> {
    val text = line.label ?: return Coordinates(0.0, 0.0)
    return Coordinates(-g.fontMetrics.stringWidth(text) / 2.0, g.fontMetrics.ascent.toDouble())
  }

  override fun paintComponent(g: Graphics2D) {
    val minMax = findMinMax()
    if (!minMax.isInitialized) return
    val bottom = height - margins.bottom
    grid.xLines?.values(minMax.xMin, minMax.xMax)?.forEach { v ->
      val line = GridLine<X, Y, X>(v, minMax)
      grid.xPainter?.invoke(line)
      val x = findLocation(minMax, Coordinates(v, minMax.yMin)).x.toInt()
      if (line.paintLine) { g.color = line.color; g.drawLine(x, margins.top, x, bottom) }
      line.label?.let { label ->
        val offset = findGridLabelOffset(line, g)
        g.drawString(label, (x + offset.x).toInt(), (bottom + offset.y).toInt())
      }
    }
    grid.yLines?.values(minMax.yMin, minMax.yMax)?.forEach { v ->
      val line = GridLine<X, Y, Y>(v, minMax)
      grid.yPainter?.invoke(line)
      val y = findLocation(minMax, Coordinates(minMax.xMin, v)).y.toInt()
      if (line.paintLine) { g.color = line.color; g.drawLine(margins.left, y, width - margins.right, y) }
    }
    for (dataset in datasets) {
      val points = dataset.data.map { findLocation(minMax, it) }
      if (points.isEmpty()) continue
      val path = Path2D.Double()
      points.forEachIndexed { i, p -> if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y) }
      dataset.fillColor?.let { fill ->
        val area = Path2D.Double(path)
        area.lineTo(points.last().x, bottom.toDouble())
        area.lineTo(points.first().x, bottom.toDouble())
        area.closePath()
        g.paint = fill
        g.fill(area)
      }
      g.paint = dataset.lineColor
      g.stroke = dataset.stroke
      g.draw(path)
    }
    if (isBorderPainted) {
      g.color = Color.GRAY
      g.drawRect(margins.left, margins.top, width - margins.left - margins.right, height - margins.top - margins.bottom)
    }
  }
}

open class XYLineChart<X : Number, Y : Number> : LineChart<X, Y, XYLineDataset<X, Y>>() {
  override fun createDataset(): XYLineDataset<X, Y> = XYLineDataset()
}

/** Replaces the chart's datasets with those the block makes. */
fun <X : Number, Y : Number, D : XYLineDataset<X, Y>> LineChart<X, Y, D>.datasets(block: DatasetsBuilder<X, Y, D>.() -> Unit) {
  datasets = DatasetsBuilder(this).apply(block).made
}

class DatasetsBuilder<X : Number, Y : Number, D : XYLineDataset<X, Y>>(internal val chart: LineChart<X, Y, D>) {
  internal val made = ArrayList<D>()
}

fun <X : Number, Y : Number, D : XYLineDataset<X, Y>> DatasetsBuilder<X, Y, D>.dataset(block: D.() -> Unit): D =
  chart.createDataset().apply(block).also { made += it }

fun <X : Number, Y : Number> LineChart<X, Y, *>.ranges(block: MinMax<X, Y>.() -> Unit) = ranges.block()

fun <X : Number, Y : Number> LineChart<X, Y, *>.grid(block: Grid<X, Y>.() -> Unit) = grid.block()
