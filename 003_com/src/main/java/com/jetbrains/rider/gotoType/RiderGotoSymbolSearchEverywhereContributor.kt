/*
 * Does for symbol search what the class contributor does for classes. The platform symbol search
 * and a protocol processor keyed by GotoSymbol run as two sources merged by
 * fetchWeightedElementsMixing. A chosen ProtocolNavigationItem is handled by the processor, while
 * any other item goes to the base class. getActions must run before the processor can see the
 * toggle action, because the field it reads starts as null.
 */
package com.jetbrains.rider.gotoType

import com.intellij.ide.actions.searcheverywhere.ExtendedInfo
import com.intellij.ide.actions.searcheverywhere.FoundItemDescriptor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereToggleAction
import com.intellij.ide.actions.searcheverywhere.SymbolSearchEverywhereContributor
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.Processor
import com.jetbrains.rd.ide.model.GotoKey
import com.jetbrains.rd.ide.model.GotoKind
import com.jetbrains.rd.ide.model.GotoKindEnumKey
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem
import com.jetbrains.rdclient.gotoType.ProtocolSearchEverywhereItemsProcessor

class RiderGotoSymbolSearchEverywhereContributor(
  val initEvent: AnActionEvent
  ): SymbolSearchEverywhereContributor(initEvent)
                                                                            , RiderGotoKeyedContributor
{
  override val gotoKey: GotoKindEnumKey = GotoKindEnumKey(GotoKind.GotoSymbol)
  private var mySearchEverywhereAction: SearchEverywhereToggleAction? = null
  // The project is dereferenced with !!, so construction fails on an event without a project. The
  // key and the toggle action are read through lambdas when the processor invokes them.
  private val myProtocolProcessor = ProtocolSearchEverywhereItemsProcessor(
    LOG, initEvent.project!!, { getGotoKey(this) }, ::acceptAll, { getSearchEverywhereAction(this) }, this
  )

  override fun getActions(onChanged: Runnable): MutableList<AnAction> {
    val actions = super.getActions(onChanged)
    // firstOrNull leaves the field null when the base list has no toggle action, and each call to
    // getActions overwrites it.
    mySearchEverywhereAction = actions.filterIsInstance<SearchEverywhereToggleAction>().firstOrNull()
    return actions
  }

  override fun fetchWeightedElements(pattern: String,
                                     progressIndicator: ProgressIndicator,
                                     consumer: Processor<in FoundItemDescriptor<Any>>) {
    // both sources run against the outer progress indicator
    fetchWeightedElementsMixing(
      pattern,
      progressIndicator,
      consumer,
      { p1, p2, p3 -> super.fetchWeightedElements(p1, progressIndicator, p3) },
      { p1, p2, p3 -> fetchProtocolElements(progressIndicator, p1, p2, p3)}
    )
  }

  override fun processSelectedItem(selected: Any, modifiers: Int, searchText: String): Boolean {
    return when (selected){
      is ProtocolNavigationItem -> myProtocolProcessor.processSelectedItem(selected)
      else -> super.processSelectedItem(selected, modifiers, searchText)
    }
  }

  // Returns the simple name of the platform symbol contributor class, so this contributor shares
  // that id.
  override fun getSearchProviderId(): String = SymbolSearchEverywhereContributor::class.java.simpleName

  override fun getElementsRenderer(): RiderSearchEverywherePsiRenderer {
    return RiderSearchEverywherePsiRenderer(this)
  }

  override fun createExtendedInfo(): ExtendedInfo? {
    // A null from the base class stays null; otherwise the info gets the Rider solution-relative
    // left-text mixin.
    return super.createExtendedInfo()?.mixinRiderSolutionRelativeLeftText()
  }

  private fun fetchProtocolElements(indicator1: ProgressIndicator, pattern: String, indicator: ProgressIndicator, localConsumer: Processor<in FoundItemDescriptor<Any>>) {
    val consumer = makeTypeErasingConsumer<Any>(localConsumer)
    // Each protocol result goes through the type-erasing wrapper around localConsumer.
    myProtocolProcessor.fetchWeightedElements(pattern, indicator1) { consumer(it) }
  }

  companion object{
    @JvmStatic
    private fun getGotoKey(contributor: RiderGotoSymbolSearchEverywhereContributor): GotoKey = contributor.gotoKey
    @JvmStatic
    private fun acceptAll(): Boolean = true
    @JvmStatic
    private fun getSearchEverywhereAction(contributor: RiderGotoSymbolSearchEverywhereContributor): SearchEverywhereToggleAction? = contributor.mySearchEverywhereAction
  }
}
