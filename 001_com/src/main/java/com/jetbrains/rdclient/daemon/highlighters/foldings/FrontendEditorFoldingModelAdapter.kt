/*
 * Keeps the editor's fold regions in step with folding highlighters that a backend puts into the
 * markup model. Bulk adds, bulk removes and single updates arrive through listener callbacks. The
 * first bulk add that holds backend foldings builds the regions by merging with or replacing
 * regions already in the editor, later bulk adds only add regions, and an update reuses or
 * recreates the one region for its highlighter. Each kept or created region is put into its
 * FoldingInfo's regions list, which is how removal and update later find this editor's region.
 * Expanded state comes from a resolver built once per batch, and fold groups are cached by group
 * id.
 */
package com.jetbrains.rdclient.daemon.highlighters.foldings

import com.intellij.codeInsight.folding.CodeFoldingManager
import com.intellij.codeInsight.folding.impl.CodeFoldingManagerImpl
import com.intellij.codeInsight.folding.impl.EditorFoldingInfo
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.CustomFoldRegion
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.FoldRegion
import com.intellij.openapi.editor.FoldingGroup
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.FoldingModelImpl
import com.intellij.openapi.editor.markup.EffectType
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.JBColor
import com.jetbrains.rd.ui.bedsl.extensions.ignoreOnReentrancy
import com.jetbrains.rdclient.daemon.FrontendMarkupAdapterListener
import com.jetbrains.rdclient.daemon.util.isBackendFolding

/**
 * Adapts FoldingModel of a Frontend Editor
 * Applies changes to markup model received from a Backend
 */
open class FrontendEditorFoldingModelAdapter(
  val editor: Editor,
  val isExpandedCallbackFactory: (() -> (FoldingInfo) -> Boolean)
) : FrontendMarkupAdapterListener {
  /**
   * When true, an update from the backend resets the region's expanded state to the opposite of
   * collapsedByDefault; when false, a recreated region keeps the expanded state it had before.
   */
  protected open val applyIsExpandedUpdatesFromBackend = true

  companion object {
    /**
     * Per-editor flag: setReloadingState sets it, beforeBulkRemove then saves user-changed states
     * while it is set, and clearFoldingRestoreState resets it after the next addFoldings pass.
     */
    private val RESTORE_FOLDING_STATE: Key<Boolean> = Key.create("RESTORE_FOLDING_STATE")
    fun setReloadingState(editor: Editor) {
      RESTORE_FOLDING_STATE.set(editor, true)
    }

    @JvmStatic
    protected val logger = Logger.getInstance(FrontendEditorFoldingModelAdapter::class.java)!!

    /**
     * Debug colours when uiRegionDebugging is on: red for a region created from a backend
     * highlighter, green for an existing region kept in place, blue for a region recreated at an
     * existing region's range, and cyan for a state taken from restore data or forced expanded.
     */
    val redFromBackend = TextAttributes().apply { withAdditionalEffect(EffectType.ROUNDED_BOX, JBColor.RED) }
    val greenMergedWithExisting = TextAttributes().apply { withAdditionalEffect(EffectType.ROUNDED_BOX, JBColor.GREEN) }
    val blueMergedWithCreatedByFrontend = TextAttributes().apply { withAdditionalEffect(EffectType.ROUNDED_BOX, JBColor.BLUE) }
    val cyanExoticStateFromFrontend = TextAttributes().apply { withAdditionalEffect(EffectType.WAVE_UNDERSCORE, JBColor.CYAN) }
  }

  // show how foldings are mapped to UI elements
  private val uiRegionDebugging = Registry.`is`("rdclient.fold.debug.ui.enabled", false)

  // Cache for fold groups for `foldingModel`
  protected val groups = mutableMapOf<Long, FoldingGroup>()
  /**
   * The cast requires the editor's folding model to be FoldingModelImpl; any other implementation
   * throws ClassCastException when the adapter is constructed.
   */
  protected val foldingModel = editor.foldingModel as FoldingModelImpl
  /**
   * Lazy, so the project-level manager is looked up only when markUpdated or setCollapsedByDefault
   * first needs it.
   */
  private val foldingManager = lazy { CodeFoldingManager.getInstance(editor.project) as CodeFoldingManagerImpl }

  private val frontendEditorFoldingInfo = EditorFoldingInfo.get(editor)

  /**
   * Expanded states saved before removal during a reload, keyed by range, attribute id and
   * placeholder text, so a region that is added again with the same key gets its old state back.
   */
  private val foldingRestoreRecords = mutableMapOf<FoldingRestoreRecord, Boolean>()

  private
  fun isReloadingState() = RESTORE_FOLDING_STATE.get(editor) == true

  private
  fun clearFoldingRestoreState() {
    RESTORE_FOLDING_STATE.set(editor, null)
    foldingRestoreRecords.clear()
  }

  private var _initialized = false
  /**
   * Reads the field without the lock first, and takes the lock only while it is still false.
   */
  fun isInitialized() = _initialized || synchronized(lock) { _initialized }
  private val lock = Any()

  /**
   * Entry point for a bulk add; the work is done inside ignoreOnReentrancy with
   * foldingStateChangeFromBackend.
   */
  final override fun afterBulkAdd(highlighters: List<RangeHighlighterEx>) {
    ignoreOnReentrancy(foldingStateChangeFromBackend) {
      processBulkAddedHighlighters(highlighters)
    }
  }

  private fun highlightDebugRegion(startOffset: Int, endOffset: Int, attr: TextAttributes) {
    if (uiRegionDebugging) {
      editor.markupModel.addRangeHighlighter(startOffset, endOffset, 6000, attr, HighlighterTargetArea.EXACT_RANGE)
    }
  }

  private fun processBulkAddedHighlighters(
    highlighters: List<RangeHighlighterEx>
  ) {
    // we are interested only in bulks that contain backend folding-s
    if (highlighters.any { it.isBackendFolding() }) {
      // All region changes for the bulk are made inside one batch folding operation.
      foldingModel.runBatchFoldingOperationDoNotCollapseCaret {
        if (logger.isTraceEnabled) {
          logger.trace("doAfterBulkAdd (runBatchFoldingOperation): allHighlighters=${highlighters.size}, foldings=${highlighters.filter { it.isBackendFolding() }.size}")
        }
        // Only the first bulk that holds backend foldings goes to initFoldings; later bulks pass
        // every highlighter to addFoldings, where a highlighter with no FoldingInfo is skipped.
        if (!_initialized) {
          highlighters
            .filter { it.isBackendFolding() }
            .also { frontendFoldings ->
              if (frontendFoldings.isNotEmpty()) {
                synchronized(lock) {
                  try {
                    CodeFoldingManagerImpl.markAsAsyncFoldingUpdater(editor)
                    // init backend foldings
                    initFoldings(frontendFoldings)
                  }
                  finally {
                    // Set in finally, so even if initFoldings throws, later bulks go to
                    // addFoldings and initialization is not tried again.
                    _initialized = true
                  }
                }
              }
            }
        }
        else {
          addFoldings(highlighters)
        }
      }
    }
  }

  /**
   * Every highlighter passed must already have a FoldingInfo with a region for this editor, or the
   * !! or first() throws; the expanded state is taken again from the open-editor callback.
   */
  fun updateCollapsedStates(highlighters: List<RangeHighlighter>) {
    val isExpandedCallback = createExpandedStateResolver(true)

    foldingModel.runBatchFoldingOperationDoNotCollapseCaret {
      highlighters.forEach { highlighter ->
        val foldingInfo = getFoldingInfo(highlighter)!!
        val region = foldingInfo.regions.first { it.editor == editor }
        region.isExpanded = isExpandedCallback(highlighter.startOffset, highlighter.endOffset, foldingInfo)
      }
    }
  }

  protected open fun addFoldings(highlighters: Collection<RangeHighlighter>) {
    try {
      // Expand states stored for the editor by range are used for one pass only: the finally block
      // clears them, together with the restore records.
      val expandStatusMap = CodeFoldingManagerImpl.getAsyncExpandStatusMap(editor) ?: mapOf()
      val isExpandedCallback = createExpandedStateResolver(false)
      highlighters.forEach { highlighter ->
        getFoldingInfo(highlighter)?.also { foldingInfo ->
          if (isCustomFoldRegion(highlighter, foldingInfo)) {
            // Custom fold regions are left to subclasses, which decide through isCustomFoldRegion.
            return@also
          }

          // an expand state stored for this range takes precedence over the resolver
          val defaultExpansion = expandStatusMap[TextRange.create(highlighter)]
                                 ?: isExpandedCallback(highlighter.startOffset, highlighter.endOffset, foldingInfo)

          addFoldRegionForHighlighter(
            highlighter.startOffset,
            highlighter.endOffset,
            foldingInfo,
            defaultExpansion,
            mandatoryExpansion = false,
            getExistingFoldRegionsAtRange(highlighter.startOffset, highlighter.endOffset, foldingInfo)
          )
          if (uiRegionDebugging && expandStatusMap.containsKey(TextRange.create(highlighter))) {
            highlightDebugRegion(highlighter.startOffset, highlighter.endOffset, cyanExoticStateFromFrontend)
          }
        }
      }
    }
    finally {
      clearFoldingRestoreState()
      CodeFoldingManagerImpl.setAsyncExpandStatusMap(editor, null)
    }
  }

  protected open fun isCustomFoldRegion(rangeHighlighter: RangeHighlighter, foldingInfo: FoldingInfo) = false

  /**
   * Example: the editor has regions at (0,10) and (20,30) and the backend sends one folding at
   * (0,10); the first region is merged, and the second is removed unless it is protected or user
   * fold regions are supported.
   */
  protected open fun initFoldings(highlighters: List<RangeHighlighter>) {
    val isExpandedCallback = createExpandedStateResolver(true)

    val existingFoldingRegions = getExistingFoldRegionsForMerge()

    if (Registry.`is`("cache.folding.model.on.disk"))
      logger.warn("""Key `cache.folding.model.on.disk` is active. 
            The successfully raised zombies broke the order of editor/document folding initialization.
            That leads to RIDER-5877. 
            See `com.intellij.codeInsight.folding.impl.CodeFoldingManagerImpl.buildInitialFoldings(com.intellij.openapi.editor.Document)`""")

    highlighters.forEach { highlighter ->
      getFoldingInfo(highlighter)?.also { foldingInfo ->
        // existing regions at this range are merged with the new one
        val existingFoldingRegionsPerHighlighter = getExistingFoldRegionsAtRange(highlighter.startOffset, highlighter.endOffset, foldingInfo)
        // Regions handled by a merge leave the leftover list, so the cleanup pass below does not
        // remove them again.
        existingFoldingRegions.removeAll(existingFoldingRegionsPerHighlighter)
        val existingMatchingRegions = existingFoldingRegionsPerHighlighter

        // regions with a caret inside are forced to be expanded
        addFoldRegionForHighlighter(
          highlighter.startOffset,
          highlighter.endOffset,
          foldingInfo,
          isExpandedCallback(highlighter.startOffset, highlighter.endOffset, foldingInfo),
          hasCaretWithinRange(highlighter.startOffset, highlighter.endOffset),
          existingMatchingRegions
        )
      }
    }

    val userImplementationFoldingsForRemoval = !isUserFoldRegionsSupported()
    existingFoldingRegions.forEach {
      // A region is kept if the frontend maps it to a PSI element or it is flagged
      // IMMUTABLE_FOLD_REGION.
      if (!isProtectedFoldRegion(it) && userImplementationFoldingsForRemoval) {
        foldingModel.removeFoldRegion(it)
      }
    }
  }

  protected open fun isUserFoldRegionsSupported() = false
  protected open fun getExistingFoldRegionsForMerge(): MutableList<FoldRegion> {
    return foldingModel.allFoldRegions.toMutableList()
  }

  /**
   * This default finds only a region with exactly the same range, so the list holds at most one
   * region; subclasses may return more.
   */
  protected open fun getExistingFoldRegionsAtRange(startOffset: Int, endOffset: Int,
                                                   foldingInfo: FoldingInfo): List<FoldRegion> {
    return foldingModel.getFoldRegion(startOffset, endOffset).let { existingRegion ->
      if (existingRegion == null) {
        emptyList()
      }
      else {
        listOf(existingRegion)
      }
    }
  }

  private fun isProtectedFoldRegion(it: FoldRegion): Boolean {
    return frontendEditorFoldingInfo.getPsiElement(it) != null || it.getUserData(CustomFoldRegion.IMMUTABLE_FOLD_REGION) == true
  }

  // on editor opening the callback decides the expanded state;
  // while reloading, saved restore records take precedence over the callback;
  // otherwise regions are expanded
  private fun createExpandedStateResolver(foldingInitializationForOpenedEditor: Boolean): (Int, Int, FoldingInfo) -> Boolean {
    if (foldingInitializationForOpenedEditor) {
      val isExpandedCallback = isExpandedCallbackFactory()
      return { startOffset: Int, endOffset: Int, foldingInfo: FoldingInfo -> isExpandedCallback(foldingInfo) }
    }
    else if (isReloadingState()) {
      val isExpandedCallback = isExpandedCallbackFactory()
      return { startOffset: Int, endOffset: Int, foldingInfo: FoldingInfo ->
        if (uiRegionDebugging)
          highlightDebugRegion(startOffset, endOffset, cyanExoticStateFromFrontend)
        // While reloading, a saved record for the same range, attribute id and placeholder decides
        // the state; for example, a region collapsed by default that the user expanded was saved
        // as true and comes back expanded.
        val currentRecordIsExpanded = foldingRestoreRecords[FoldingRestoreRecord(startOffset, endOffset, foldingInfo.attributeId,
                                                                                 foldingInfo.placeholderText)]
        val currentExpandedStateFromRestoreStates = currentRecordIsExpanded ?: isExpandedCallback(foldingInfo)
        currentExpandedStateFromRestoreStates
      }
    }
    else {
      // Outside the first open and a reload, every region added later starts expanded.
      return { _: Int, _: Int, _: FoldingInfo -> true }
    }
  }

  /// <param name="mandatoryExpansion"> will enforce <code>true</code> value of expansion of the resulting region</param>
  private fun addFoldRegionForHighlighter(startOffset: Int,
                                          endOffset: Int,
                                          foldingInfo: FoldingInfo,
                                          defaultExpansion: Boolean,
                                          mandatoryExpansion: Boolean,
                                          existingMatchingRegions: List<FoldRegion>) {
    // elements in a triple mean following:
    // one is fold region
    // second is expanded flag
    // third is "reused" flag, i.e. the region itself is kept instead of creating a new one
    val mergeResult = Ref<Triple<FoldRegion, Boolean, Boolean>>()
    // Each matching region is passed to mergeExistingRegion: the first one that can be reused
    // fills mergeResult, and the rest are removed from the folding model.
    existingMatchingRegions.forEach { existingRegion: FoldRegion ->
      mergeExistingRegion(
        existingRegion,
        foldingInfo,
        mergeResult
      )
    }
    val folding: FoldRegion? = when (mergeResult.isNull) {
      true -> {
        if (uiRegionDebugging) highlightDebugRegion(startOffset, endOffset, redFromBackend)
        // With no region to merge, the region is expanded if either the resolver or a caret in the
        // range asks for it; createNewRegionOrIgnore still keeps neverExpands regions collapsed.
        val shouldBeExpanded = defaultExpansion || mandatoryExpansion
        createNewRegionOrIgnore(startOffset, endOffset, foldingInfo, isExpanded = shouldBeExpanded)
      }
      false -> {
        val existingRegion = mergeResult.get().first
        val shouldBeExpanded = mergeResult.get().second
        // A result that was not reused comes from a region mapped to a PSI element; that region is
        // already removed, so a new region is built at its range with its old expanded state.
        if (!mergeResult.get().third) {
          if (uiRegionDebugging)
            highlightDebugRegion(existingRegion.startOffset, existingRegion.endOffset, blueMergedWithCreatedByFrontend)
          createNewRegionOrIgnore(existingRegion.startOffset, existingRegion.endOffset, foldingInfo,
                                  isExpanded = shouldBeExpanded || mandatoryExpansion)
        }
        else {
          if (uiRegionDebugging)
            highlightDebugRegion(existingRegion.startOffset, existingRegion.endOffset, greenMergedWithExisting)
          existingRegion
        }
      }
    }

    if (folding != null) {
      // This also covers a reused region, whose state the code above left unchanged; a caret
      // inside the range forces it expanded, even for a neverExpands region.
      if (mandatoryExpansion && !folding.isExpanded) {
        if (uiRegionDebugging)
          highlightDebugRegion(startOffset, endOffset, cyanExoticStateFromFrontend)
        folding.isExpanded = true
      }
      // Adding the region to this list is what lets beforeBulkRemove and
      // updateFoldingForHighlighter find this editor's region later.
      foldingInfo.regions.add(folding)
    }
  }

  /**
   * Ends in one of three ways: the region is kept in place (third flag true), its range and state
   * are saved and the region removed (third flag false), or it is just removed.
   */
  private fun mergeExistingRegion(existingFoldRegion: FoldRegion, foldingInfo: FoldingInfo,
                                  mergeResult: Ref<Triple<FoldRegion, Boolean, Boolean>>) {
    var returnedExistingRegion = true
    val shouldBeExpanded = existingFoldRegion.isExpanded

    // A region that the frontend maps to a PSI element is removed from that mapping and cannot be
    // kept as it is.
    if (frontendEditorFoldingInfo.getPsiElement(existingFoldRegion) != null) {
      frontendEditorFoldingInfo.removeRegion(existingFoldRegion)
      returnedExistingRegion = false
    }

    // Only the first reusable region fills mergeResult; once it is set, every later region falls
    // through to removal.
    if (mergeResult.isNull && canBeReused(existingFoldRegion, foldingInfo)) {
      if (returnedExistingRegion) {
        // Ensure that we didn't set any incorrect custom/user data
        applyFoldingFlags(foldingInfo, existingFoldRegion)
        foldingManager.value.markUpdated(existingFoldRegion)
        mergeResult.set(Triple(existingFoldRegion, shouldBeExpanded, true))
        // Returning here is the only path that keeps the existing region in the folding model.
        return
      }
      else {
        mergeResult.set(Triple(existingFoldRegion, shouldBeExpanded, false))
      }

    }
    foldingModel.removeFoldRegion(existingFoldRegion)
  }

  /**
   * Reuse needs equal placeholder text; if both sides have a group, the group first cached for the
   * group id must be the region's group; otherwise neverExpands must match and neither side may
   * have a group.
   */
  protected open fun canBeReused(oldRegion: FoldRegion, foldingInfo: FoldingInfo): Boolean {
    if (oldRegion.placeholderText != foldingInfo.placeholderText) return false

    val groupKey = foldingInfo.groupId
    val regionGroup = oldRegion.group
    return if ((regionGroup != null) && (groupKey != null)) {
      val prevGroup = groups.getOrPut(groupKey) {
        regionGroup
      }

      // Example: group id 7 was first cached with group G; a region in group H with the same
      // placeholder fails because H is not G.
      regionGroup == prevGroup
    }
    else if (oldRegion.shouldNeverExpand() != foldingInfo.neverExpands) false
    else {
      regionGroup == null && groupKey == null
    }
  }

  protected open fun createNewRegionOrIgnore(
    startOffset: Int,
    endOffset: Int,
    foldingInfo: FoldingInfo,
    isExpanded: Boolean
  ): FoldRegion? {
    val region = createFoldRegion(startOffset, endOffset, foldingInfo)
    // The folding model may refuse the range and return null, for example when a region with the
    // same range exists; the caller then records no region.
    if (region == null) {
      logger.warn("Unable to insert ($startOffset, $endOffset) in the folding tree. Maybe the duplicate range already/still exist.")
      return null
    }

    // neverExpands always wins: such a region stays collapsed whatever isExpanded asks.
    region.isExpanded = isExpanded && !foldingInfo.neverExpands
    return region
  }

  /**
   * A caret counts only strictly inside the range: for (10,20), offsets 11 to 19 count, 10 and 20
   * do not, and a caret at offset 0 never counts.
   */
  private fun hasCaretWithinRange(startOffset: Int, endOffset: Int): Boolean {
    return editor.caretModel.allCarets.any { caret ->
      when (val caretOffset = caret.offset) {
        0 -> false
        else -> caretOffset in (startOffset + 1) until endOffset
      }
    }
  }

  protected open fun createFoldRegion(startOffset: Int, endOffset: Int, foldingInfo: FoldingInfo): FoldRegion? {
    val groupKey = foldingInfo.groupId
    val group = groupKey?.let {
      // A group is created once per group id, named after the id, and then shared by every region
      // with that id until beforeBulkRemove drops it.
      groups.getOrPut(it) {
        FoldingGroup.newGroup(groupKey.toString())
      }
    }

    val newRegion = foldingModel.createFoldRegion(startOffset, endOffset, foldingInfo.placeholderText, group, foldingInfo.neverExpands)
      ?.also {
        applyFoldingFlags(foldingInfo, it)
      }

    return newRegion
  }

  override fun beforeBulkRemove(highlighters: List<RangeHighlighterEx>) {
    if (highlighters.any { it.isBackendFolding() }) {
      foldingModel.runBatchFoldingOperationDoNotCollapseCaret {
        if (logger.isTraceEnabled)
          logger.trace("beforeBulkRemove (runBatchFoldingOperation): allHighlighters=${highlighters.size}, foldings=${highlighters.filter { it.isBackendFolding() }.size}")

        // Read once before the loop, so every highlighter in this bulk is treated the same way.
        val reloadingState = isReloadingState()

        highlighters.forEach { highlighterEx ->
          getFoldingInfo(highlighterEx)?.also { foldingInfo ->
            val regions = foldingInfo.regions
            // remove the folding region of this editor only
            regions.firstOrNull { it.editor == editor }?.also { region ->
              regions.remove(region)
              // An invalid region is dropped from the list but not saved or removed from the
              // folding model.
              if (region.isValid) {
                // remember the expanded state so it can be restored when the folding is added again
                if (reloadingState && region.isExpanded == foldingInfo.collapsedByDefault) {
                  foldingRestoreRecords[FoldingRestoreRecord(
                    highlighterEx.startOffset,
                    highlighterEx.endOffset,
                    foldingInfo.attributeId,
                    foldingInfo.placeholderText)
                  ] = region.isExpanded
                }

                // drop the cached group when its last region goes away
                val group = region.group
                // A size of 1 means this region is the last one in its group, so the cached group
                // for the id is dropped before the region is removed.
                if (group != null && foldingModel.getGroupedRegions(group).size == 1) {
                  groups.remove(foldingInfo.groupId)
                }

                foldingModel.removeFoldRegion(region)
              }
            }
          }
        }
      }

    }
  }

  /**
   * Single-highlighter update, also done inside ignoreOnReentrancy with
   * foldingStateChangeFromBackend.
   */
  final override fun afterUpdated(highlighter: RangeHighlighterEx) {
    ignoreOnReentrancy(foldingStateChangeFromBackend) {
      updateFoldingForHighlighter(highlighter)
    }
  }

  private
  fun updateFoldingForHighlighter(highlighter: RangeHighlighterEx) {
    // A highlighter with no FoldingInfo, or with no region for this editor, leaves the folding
    // model as it is.
    val info = getFoldingInfo(highlighter) ?: return

    val regions = info.regions
    regions
      .firstOrNull { it.editor == editor }
      ?.also { existingFoldRegion ->
        if (canBeReused(existingFoldRegion, info)) {
          // A reusable region is kept, and its state is changed only when it equals
          // collapsedByDefault, i.e. differs from the backend default.
          if (applyIsExpandedUpdatesFromBackend && existingFoldRegion.isExpanded == info.collapsedByDefault) {
            foldingModel.runBatchFoldingOperationDoNotCollapseCaret {
              existingFoldRegion.isExpanded = !info.collapsedByDefault
            }
          }
        }
        else {
          foldingModel.runBatchFoldingOperationDoNotCollapseCaret {
            if (logger.isTraceEnabled)
              logger.trace("doAfterUpdated (runBatchFoldingOperation): a single folding")

            val wasExpanded = existingFoldRegion.isExpanded
            regions.remove(existingFoldRegion)
            foldingModel.removeFoldRegion(existingFoldRegion)
            // A region that cannot be reused is replaced at the highlighter's current range; if
            // the folding model refuses the new range, the folding is left with no region for this
            // editor.
            createNewRegionOrIgnore(highlighter.startOffset, highlighter.endOffset, info,
                                    if (applyIsExpandedUpdatesFromBackend) !info.collapsedByDefault else wasExpanded)
              ?.also { newRegion ->
                regions.add(newRegion)
              }
          }
        }
      }
  }

  /**
   * Copies the kind flags and collapsedByDefault from FoldingInfo onto the region and marks it
   * auto-created; both reused and newly created regions go through this.
   */
  private fun applyFoldingFlags(foldingInfo: FoldingInfo, existingFoldRegion: FoldRegion) {
    if (isDocComment(foldingInfo)) {
      existingFoldRegion.markAsDocComment()
    }
    if (isDefinition(foldingInfo)) {
      existingFoldRegion.markAsDefinition()
    }
    if (isCodeBlock(foldingInfo)) {
      existingFoldRegion.markAsCodeBlock()
    }
    foldingManager.value.setCollapsedByDefault(existingFoldRegion, foldingInfo.collapsedByDefault)
    CodeFoldingManagerImpl.markAsAutoCreated(existingFoldRegion)
  }

}
