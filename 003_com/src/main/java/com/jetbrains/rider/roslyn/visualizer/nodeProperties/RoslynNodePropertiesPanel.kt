/*
 * Shows one syntax node's data in two tables, properties and methods, which updatePropertyView
 * fills from a single RdSyntaxTreeNodeDataFrontend after clearing both. A search field above them
 * applies the same case-insensitive regex row filter to each table through two document listeners,
 * one per table's row sorter. initLayout builds the scroll pane holding both tables, but nothing
 * is added to the panel until showTables runs. hideTables removes the search field and scroll pane
 * again, so the panel is left with no children.
 */
package com.jetbrains.rider.roslyn.visualizer.nodeProperties

import com.intellij.ui.Cell
import com.intellij.ui.TableSpeedSearch
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.table.JBTable
import com.jetbrains.rider.model.RdPairFrontendModel
import com.jetbrains.rider.model.RdSyntaxTreeNodeDataFrontend
import com.jetbrains.rider.roslyn.visualizer.bundles.RoslynVisualizerBundle
import icons.RiderIcons
import java.awt.BorderLayout
import javax.swing.BoxLayout
import javax.swing.Icon
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.RowFilter
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.table.DefaultTableCellRenderer
import javax.swing.table.DefaultTableModel
import javax.swing.table.TableRowSorter
import java.util.regex.PatternSyntaxException

class RoslynNodePropertiesPanel : JBPanelWithEmptyText(
  BorderLayout()) {

  private val propertyTable = createTable(arrayOf(RoslynVisualizerBundle.message("RoslynVisualizer.PropertiesPanel.property"), RoslynVisualizerBundle.message("RoslynVisualizer.PropertiesPanel.value")))
  private val methodTable = createTable(arrayOf(RoslynVisualizerBundle.message("RoslynVisualizer.PropertiesPanel.method"), RoslynVisualizerBundle.message("RoslynVisualizer.PropertiesPanel.returnValue")))
  /**
   * Must stay below both tables: createSearchField reads their row sorters, and a field declared
   * earlier would still be unset when it runs.
   */
  private val searchField = createSearchField()

  /**
   * Set by initLayout during init, before hideTables or showTables can be called.
   */
  private lateinit var scrollPane: JScrollPane

  init {
    initLayout()

    TableSpeedSearch.installOn(propertyTable) { text, table ->
      propertyCellText(text, table)
    }

    TableSpeedSearch.installOn(methodTable) { text, table ->
      methodCellText(text, table)
    }
  }

  fun hideTables() {
    remove(scrollPane)
    remove(searchField)
    revalidate()
    repaint()
  }

  fun showTables() {
    add(searchField, BorderLayout.NORTH)
    add(scrollPane, BorderLayout.CENTER)
    revalidate()
    repaint()
  }

  fun clearTables() {
    clearTable(propertyTable)
    clearTable(methodTable)
  }

  /**
   * Both tables are emptied first, so rows never pile up across nodes. Kind and Type always come
   * first. For example, a node with 3 properties and 2 methods gives 5 property rows and 2 method
   * rows.
   */
  fun updatePropertyView(data: RdSyntaxTreeNodeDataFrontend) {
    clearTable(propertyTable)
    clearTable(methodTable)

    (propertyTable.model as DefaultTableModel).addRow(arrayOf("Kind", data.nodeKind))
    (propertyTable.model as DefaultTableModel).addRow(arrayOf("Type", data.nodeType))

    data.properties.forEach { pair: RdPairFrontendModel ->
      val name = pair.name
      val propValue = pair.data
      (propertyTable.model as DefaultTableModel).addRow(arrayOf(name, propValue))
    }

    data.methods.forEach { pair: RdPairFrontendModel ->
      val name = pair.name
      val retValue = pair.data
      (methodTable.model as DefaultTableModel).addRow(arrayOf(name, retValue))
    }
  }

  private fun createSearchField(): JTextField {
    return ExtendableTextField(10).apply {
      emptyText.text = RoslynVisualizerBundle.message("RoslynVisualizer.PropertiesPanel.search")
      addExtension(::searchIcon)
      // Each listener drives one table's sorter from the same text, so both tables always filter
      // by one pattern. The casts hold because createTable installs a TableRowSorter on every
      // table.
      document.addDocumentListener(CustomDocumentListener(propertyTable.rowSorter as TableRowSorter<DefaultTableModel>, this))
      document.addDocumentListener(CustomDocumentListener(methodTable.rowSorter as TableRowSorter<DefaultTableModel>, this))
    }
  }

  /**
   * The model starts with no rows; rows arrive only through updatePropertyView.
   */
  private fun createTable(columns: Array<String>): JTable = JBTable(RoslynPropertiesTableModel(arrayOf(), columns)).apply {
    tableHeader.reorderingAllowed = false
    rowSorter = null
    // The sorter wraps the table's own model, which the row filter needs in order to hide rows.
    val sorter = object : TableRowSorter<DefaultTableModel>(model as DefaultTableModel) {}
    rowSorter = sorter
    setDefaultRenderer(Any::class.java, object : DefaultTableCellRenderer() {})
  }

  /**
   * Setting the row count to zero drops every row but leaves the sorter's current filter in place.
   */
  private fun clearTable(table: JTable) {
    (table.model as DefaultTableModel).rowCount = 0
  }

  /**
   * Only builds the scroll pane and sets the empty text; showTables is what places it in the
   * panel.
   */
  private fun initLayout() {
    val temp = JPanel().apply {
      layout = BoxLayout(this, BoxLayout.Y_AXIS)
      add(JBLabel(RoslynVisualizerBundle.message("RoslynVisualizer.PropertiesPanel.properties")))
      add(propertyTable)
      add(JBLabel(RoslynVisualizerBundle.message("RoslynVisualizer.PropertiesPanel.methods")))
      add(methodTable)
    }

    scrollPane = JBScrollPane(temp).apply {
      horizontalScrollBarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
      verticalScrollBarPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
    }

    emptyText.text = RoslynVisualizerBundle.message("RoslynVisualizer.PropertyPanel.emptyText")
  }

  private fun propertyCellText(text: Any?, table: Cell): String {
    return text?.toString() ?: ""
  }

  private fun methodCellText(text: Any?, table: Cell): String {
    return text?.toString() ?: ""
  }

  private fun searchIcon(x: Boolean): Icon = RiderIcons.GdScript.Search

  private class CustomDocumentListener(
    private val sorter: TableRowSorter<DefaultTableModel>,
    private val textField: ExtendableTextField
  ) : DocumentListener {

    override fun insertUpdate(e: DocumentEvent) {
      updateFilter()
    }

    override fun removeUpdate(e: DocumentEvent) {
      updateFilter()
    }

    override fun changedUpdate(e: DocumentEvent) {
      updateFilter()
    }

    // Case-insensitive regex filter; blank input clears the filter
    private fun updateFilter() {
      val text = textField.text
      try {
        // Whitespace-only input removes the filter. Other text is used untrimmed: typing "kind"
        // sets "(?i)kind", which keeps any row with a cell containing "Kind" in any letter case,
        // in either column.
        sorter.rowFilter = if (text.trim().isEmpty()) null
        else RowFilter.regexFilter("(?i)$text")
      } catch (e: PatternSyntaxException) {
        // Input that is not yet a valid pattern keeps the current filter.
      }
    }
  }
}
