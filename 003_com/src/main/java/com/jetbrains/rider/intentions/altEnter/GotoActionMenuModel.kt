/*
 * Backs a popup that searches IDE actions as the user types, turns each match into a PopupItem row
 * and runs the row the user picks. Every change of searchString either clears the list or
 * schedules an AltEnterOnTypingSearchTask, which collects matches under a read action off the UI
 * thread and hands them back through a Continuation on the dispatch thread, where items and
 * isReady are set. The per-text lifetime from searchString.view cancels a task whose text is
 * already stale. Registered GotoActionMenuListener instances hear about search start, pattern
 * changes, list updates, selection changes and the end of the search.
 */
package com.jetbrains.rider.intentions.altEnter

import com.intellij.ide.DataManager
import com.intellij.ide.actions.ApplyIntentionAction
import com.intellij.ide.actions.GotoActionAction
import com.intellij.ide.ui.search.BooleanOptionDescription
import com.intellij.ide.ui.search.OptionDescription
import com.intellij.ide.util.gotoByName.GotoActionItemProvider
import com.intellij.ide.util.gotoByName.GotoActionModel
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.keymap.KeymapManager
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.util.ProgressIndicatorBase
import com.intellij.openapi.progress.util.ProgressIndicatorUtils
import com.intellij.openapi.progress.util.ReadTask
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.ColorUtil
import com.intellij.ui.JBColor
import com.intellij.ui.LightColors
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.application
import com.intellij.util.ui.EmptyIcon
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.ui.util.RichText
import com.jetbrains.rd.util.Maybe
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rd.util.reactive.getValueOrThrow
import com.jetbrains.rider.services.popups.nova.ItemExpandedEventArgs
import com.jetbrains.rider.services.popups.nova.PopupItem
import com.jetbrains.rider.services.popups.nova.PopupItemStyle
import com.jetbrains.rider.services.popups.nova.PopupViewModel
import com.jetbrains.rider.services.popups.nova.SearchHost
import icons.RiderIcons
import java.awt.Color
import java.util.EnumSet
import java.util.concurrent.TimeUnit
import javax.swing.Icon

/**
 * Acts as both the popup's item model and the controller that listeners register with;
 * describeItem and executeItem accept only the GotoActionModel.MatchedValue keys placed in items.
 */
class GotoActionMenuModel(editor: EditorEx, private val lifetime: Lifetime, private val project: Project) : PopupModel, GotoActionController {

    companion object {
        private val LOG = Logger.getInstance(GotoActionMenuModel::class.java)
        /**
         * Caps the number of collected matches unless searchForAllItems is set, in which case
         * Int.MAX_VALUE is used.
         */
        private const val MAX_NUMBER_OF_ITEMS = 10
        private val GROUP_COLOR = UIUtil.getLabelDisabledForeground()
        private val GROUP_TEXT_ATTRIBUTES = SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, GROUP_COLOR)
        /**
         * Background for non-boolean option rows, built through JBColor.lazy rather than when the
         * class loads: slightly gray on bright themes, otherwise the list background brightened
         * one step.
         */
        private val SETTINGS_BG_COLOR = JBColor.lazy { createSettingsBackgroundColor() }

        private fun createSettingsBackgroundColor(): Color =
            if (JBColor.isBright()) LightColors.SLIGHTLY_GRAY else ColorUtil.brighter(UIUtil.getListBackground(), 1)

        /**
         * Only toggle actions get their group name folded into the text, because their row shows
         * an on/off icon instead of a group column: group "Editor" with text "Show Whitespace"
         * gives "Editor: Show Whitespace", and an empty text gives just "Editor". Every other case
         * returns the action text, or an empty string for null.
         */
        private fun formatItemText(actionText: String?, groupName: String?, isToggleAction: Boolean): String {
            if (isToggleAction && !groupName.isNullOrEmpty()) {
                return if (StringUtil.isNotEmpty(actionText)) "$groupName: $actionText" else groupName
            } else {
                return StringUtil.notNullize(actionText)
            }
        }

        private fun getToggleIcon(value: Boolean): Icon {
            return if (value) RiderIcons.AltEnter.MenuToggleOn else RiderIcons.AltEnter.MenuToggleOff
        }
    }

    /**
     * Falls back to the editor's own component when the editor's data context has no context
     * component.
     */
    private val contextComponent = editor.dataContext.getData(PlatformDataKeys.CONTEXT_COMPONENT) ?: editor.component
    private val gotoModel = GotoActionModel(project, contextComponent, editor)
    private val itemProvider = GotoActionItemProvider(gotoModel)
    override val searchString = Property("")
    /**
     * Stays unset until the first search completes or the text is cleared, so readers calling
     * getValueOrThrow before then throw.
     */
    private val myItems = OptProperty<List<Any>>()
    private val myListeners = mutableListOf<GotoActionMenuListener>()
    /**
     * Cleared while the item list is replaced so that the selection change caused by the new list
     * is not reported as a user selection.
     */
    private var shouldUpdateSelectionListener = true
    val items : IOptPropertyView<List<Any>> = myItems
    override val isReady: Property<Boolean> = Property(false)
    override var searchForAllItems: Boolean = false

    init {

        searchString.view(lifetime, ::onSearchTextChanged) // an empty search string clears the items unless searchForAllItems is set
        // On the first call there is no previous value, so from.asNullable is null and counts as
        // blank.
        searchString.adviseWithPrev(lifetime) { prev, cur: String -> onSearchTextUpdated(prev, cur) }
        lifetime.onTermination(::onSessionClosed)
    }

    /**
     * Empty text with searchForAllItems off finishes at once: isReady becomes true with an empty
     * list and no task is scheduled.
     */
    private fun onSearchTextChanged(searchLifetime: Lifetime, searchFieldText: String) {
        application.assertIsDispatchThread()
        if (searchFieldText.isEmpty() && !searchForAllItems) {
            isReady.set(true)
            myItems.set(emptyList<Any>())
            return
        }

        isReady.set(false)
        val searchStartTime = System.nanoTime()
        AltEnterOnTypingSearchTask(searchLifetime, searchFieldText, searchStartTime).schedule()
    }

    /**
     * Listener event order depends on the blank-to-nonblank transition: "" to "f" sends
     * searchStarted then patternChanged, "f" to "fo" sends only patternChanged, and "fo" to ""
     * sends patternChanged then searchEnded with EMPTY_PREFIX.
     */
    private fun onSearchTextUpdated(from: Maybe<String>, to: String) {
        if (from.asNullable.isNullOrBlank() && !to.isBlank())
            notifySearchStarted()
        notifyPatternChanged(from.asNullable, to)
        if (!from.asNullable.isNullOrBlank() && to.isBlank()) {
            notifySearchEnded(SearchEndType.EMPTY_PREFIX)
        }
    }

    private fun onSessionClosed() {
        notifySearchEnded(SearchEndType.CLOSED)
    }

    /**
     * Returns null for keys that are not MatchedValue, and throws IllegalArgumentException naming
     * the class for wrapped values that are neither an action wrapper nor an option description.
     */
    override fun describeItem(key: Any) : PopupItem? {
        val wrapper = key as? GotoActionModel.MatchedValue ?: return null
        val action = wrapper.value
        return if(action  is GotoActionModel.ActionWrapper) {
            val expandedAction = action.action
            assert(expandedAction !is ApplyIntentionAction)  { "All intentions must be filtered out." }

            val presentation = expandedAction.templatePresentation
            val isToggleAction = expandedAction is ToggleAction

            // For toggle actions the group moves into the text, the secondary column stays empty,
            // the icon reflects isSelected evaluated against the context component's data context,
            // and ClosableOnExecute is left off so the popup stays open while switching. The
            // shortcut column shows the active keymap's preferred shortcut for the action's
            // registered id.
            PopupItem(wrapper,
                    presentation.icon,
                    RichText(formatItemText(presentation.text, action.groupName, isToggleAction)),
                    KeymapUtil.getPreferredShortcutText(KeymapManager.getInstance().activeKeymap.getShortcuts(ActionManager.getInstance().getId(expandedAction))),
                    if (isToggleAction) null else action.groupName?.let { RichText().apply { append(it, GROUP_TEXT_ATTRIBUTES) } },
                    if (isToggleAction) getToggleIcon((expandedAction as ToggleAction).isSelected(AnActionEvent.createFromDataContext("unknown", null, DataManager.getInstance().getDataContext(contextComponent)))) else null,
                    null,
                    presentation.description ?: "",
                    null,
                    null,
                    *EnumSet.of(PopupItemStyle.Enabled, PopupItemStyle.NonSortable).apply { if (!isToggleAction) add(PopupItemStyle.ClosableOnExecute) }.toTypedArray())
        }
        else if (action is OptionDescription) {
            // XML entities are unescaped and double spaces collapsed; the visible text is then cut
            // to 45 characters by StringUtil.first, while the full description is still passed to
            // the item.
            val description = StringUtil.unescapeXmlEntities(action.hit ?: action.option ?: "").replace("  ", " ")
            val text = StringUtil.first(description, 45, true).trim()
            PopupItem(wrapper,
                    EmptyIcon.ICON_16,
                    RichText(text),
                    null,
                    if (action is BooleanOptionDescription) null else RichText().apply { append(gotoModel.getGroupName(action), GROUP_TEXT_ATTRIBUTES) },
                    if (action is BooleanOptionDescription) getToggleIcon(action.isOptionEnabled) else null,
                    null,
                    description,
                    null,
                    if (action is BooleanOptionDescription) null else SETTINGS_BG_COLOR,
                    *EnumSet.of(PopupItemStyle.Enabled, PopupItemStyle.NonSortable).apply { if (action !is BooleanOptionDescription) add(PopupItemStyle.ClosableOnExecute) }.toTypedArray())
        }
        else throw IllegalArgumentException(action::class.java.simpleName)
    }

    /**
     * Picks one of three execution paths: toggle actions are performed directly, boolean options
     * are flipped in place, and anything else goes through
     * GotoActionAction.openOptionOrPerformAction with the search text trimmed on the left.
     */
    override fun executeItem(key: Any) {
        val wrapper = key as? GotoActionModel.MatchedValue ?: return
        val searchText = StringUtil.trimLeading(StringUtil.notNullize(searchString.value))
        val action = wrapper.value

        if (action is GotoActionModel.ActionWrapper && action.action is ToggleAction) {
            val expandedAction = action.action
            val dataContext = DataManager.getInstance().getDataContext(contextComponent)
            val event = AnActionEvent(null, dataContext, ActionPlaces.ACTION_SEARCH, action.presentation, ActionManager.getInstance(), 0)
            // The action gets a final update against this event and runs only if that check
            // passes, which also covers actions that cannot run in dumb mode.
            if (ActionUtil.lastUpdateAndCheckDumb(expandedAction, event, false)) {
                ActionUtil.performActionDumbAwareWithCallbacks(expandedAction, event)
            }
        }
        else if (action is BooleanOptionDescription) {
            action.setOptionState(!action.isOptionEnabled)
        }
        else {
            GotoActionAction.openOptionOrPerformAction(action, searchText, project, contextComponent, 0, null)
        }

        // The index reported to listeners is the key's position in the current list, or -1 if the
        // key is not in it.
        val index = items.getValueOrThrow().indexOf(key)
        notifySearchEnded(SearchEndType.FINISHED, index)
    }

    override fun expandItem(args: ItemExpandedEventArgs) {}

    /**
     * Replaces the list model's search host so that typing in the popup feeds this model's
     * searchString.
     */
    override fun attachTo(lifetime: Lifetime, viewModel: PopupViewModel) {
       super.attachTo(lifetime, viewModel)
       viewModel.listModel.searchHost = createSearchHost()
    }

    private fun createSearchHost(): SearchHost {
        return GotoActionSearchHost(lifetime, this)
    }

    /**
     * One search for one text; it keeps its text, lifetime and start time so a restart after
     * cancellation repeats the same query and still measures from the first keystroke.
     */
    private inner class AltEnterOnTypingSearchTask(private val searchLifetime: Lifetime, private val searchString: String, private val startTime: Long) : ReadTask() {

        /**
         * The indicator is cancelled when the search lifetime ends, meaning the text changed or
         * the session closed. Scheduling with write-action priority cancels the read action
         * whenever a write action is pending, which leads to onCanceled.
         */
        fun schedule() {
            val progressIndicator = ProgressIndicatorBase()
            searchLifetime.onTermination() { cancelOnTermination(progressIndicator) }
            ProgressIndicatorUtils.scheduleWithWriteActionPriority(progressIndicator, this)
        }

        /**
         * Returns null when already cancelled; otherwise the Continuation runs applySearchResults
         * on the dispatch thread in any modality state.
         */
        override fun performInReadAction(indicator: ProgressIndicator): Continuation? {
            if (indicator.isCanceled)  {
                return null
            }
            val results = collectMatchingItems(searchString, indicator)
            return Continuation({ applySearchResults(this, indicator, this@GotoActionMenuModel, results) }, ModalityState.any())
        }

        /**
         * The LinkedHashSet keeps the provider's order and drops duplicate matches.
         */
        private fun collectMatchingItems(pattern: String, indicator: ProgressIndicator): List<Any> {
            val matches = LinkedHashSet<Any>()
            val amount = if (searchForAllItems) Int.MAX_VALUE else MAX_NUMBER_OF_ITEMS
            // Returning false stops the provider: this happens once the indicator is cancelled or
            // the set holds amount entries, so with the cap of 10 the call after the tenth
            // accepted match ends filtering. Intention, toggle, blank-text and unavailable actions
            // are skipped but filtering continues.
            val acceptor = { match: GotoActionModel.MatchedValue? ->
                if (indicator.isCanceled || matches.size >= amount) {
                    false
                }
                else {
                    val action = (match as GotoActionModel.MatchedValue).value
                    if (action is GotoActionModel.ActionWrapper) {
                        if (action.action !is ApplyIntentionAction && action.action !is ToggleAction) {
                            if (action.actionText.isNotBlank() && action.isAvailable) {
                                matches.add(match)
                            }
                        }
                    }
                    true
                }
            }
            // ProcessCanceledException is rethrown so the scheduler sees the cancellation and
            // calls onCanceled; any other failure is logged only when trace logging is on, and the
            // matches gathered so far are still returned.
            try {
                itemProvider.filterElements(pattern, acceptor)
            }
            catch (ex: ProcessCanceledException) {
                throw ex
            }
            catch (ex: Throwable) {
                if (LOG.isTraceEnabled) {
                    LOG.error(ex)
                }
            }
            return matches.toList()
        }

        /**
         * A dumb-aware goto model is searched right away; otherwise the read action waits for
         * smart mode before running the same search.
         */
        override fun runBackgroundProcess(indicator: ProgressIndicator): Continuation? {
            return if (DumbService.isDumbAware(gotoModel)) {
                super.runBackgroundProcess(indicator)
            }
            else {
                DumbService.getInstance(project).runReadActionInSmartMode(Computable{ performSearchInReadAction(this, indicator)}) as Continuation?
            }
        }

        /**
         * Reschedules the same query while the search lifetime is alive, so an interruption by a
         * write action restarts the search rather than losing it.
         */
        override fun onCanceled(indicator: ProgressIndicator) {
            if (searchLifetime.isAlive) {
                AltEnterOnTypingSearchTask(searchLifetime, searchString, startTime).schedule()
            }
        }

        /**
         * Runs from the lifetime's termination callback, which the assertion expects on the
         * dispatch thread.
         */
        private fun cancelOnTermination(progressIndicator: ProgressIndicatorBase) {
            application.assertIsDispatchThread()

            progressIndicator.cancel()
        }

        private fun performSearchInReadAction(task: AltEnterOnTypingSearchTask, indicator: ProgressIndicator): Continuation? {
            return task.performInReadAction(indicator)
        }

        /**
         * Results are dropped if the search lifetime has ended or the indicator was cancelled, so
         * a slower old search can never overwrite the list of a newer text.
         */
        private fun applySearchResults(task: AltEnterOnTypingSearchTask, indicator: ProgressIndicator, model: GotoActionMenuModel, items: List<Any>) {
            application.assertIsDispatchThread()

            if (task.searchLifetime.isNotAlive)
                return

            if (indicator.isCanceled) {
                return
            }

            // Selection notifications are muted while the list is swapped, so listeners get
            // itemListUpdated but no selectionChanged caused by the refresh.
            model.shouldUpdateSelectionListener = false
            model.myItems.set(items)
            model.isReady.set(true)
            // Elapsed time is converted from nanoseconds to whole milliseconds: 25,400,000 ns
            // gives 25 ms.
            val endSearchTime = TimeUnit.MILLISECONDS.convert(System.nanoTime() - task.startTime, TimeUnit.NANOSECONDS)
            LOG.trace("AltEnter search calculated in ${endSearchTime} ms, pattern : \'${task.searchString}\'")
            notifyItemListUpdated(endSearchTime)
            model.shouldUpdateSelectionListener = true
        }
    }

    /**
     * Runs block with selection notifications muted, then turns them back on.
     */
    private fun runSilently(block: () -> Unit) {
        shouldUpdateSelectionListener = false
        block()
        shouldUpdateSelectionListener = true
    }

    private fun notifyItemListUpdated(searchTime: Long) {
        myListeners.forEach { it.itemListUpdated(searchTime) }
    }

    /**
     * Ignored while shouldUpdateSelectionListener is false, that is, while search results are
     * being applied.
     */
    override fun onSelectedItemChanged(key: Any?) {
        if (!shouldUpdateSelectionListener)
            return
        myListeners.forEach { it.selectionChanged() }
    }

    /**
     * Listeners are kept in registration order and notified in that order.
     */
    override fun addGotoActionListener(listener: GotoActionMenuListener) {
        myListeners.add(listener)
    }

    private fun notifyPatternChanged(oldPattern: String?, newPattern: String) {
        myListeners.forEach { it.patternChanged(oldPattern.orEmpty(), newPattern) }
    }

    /**
     * selectedIndex defaults to -1 for endings where no item was executed, such as an emptied
     * pattern or a closed session.
     */
    private fun notifySearchEnded(searchEndType: SearchEndType, selectedIndex: Int = -1) {
        myListeners.forEach { it.searchEnded(searchEndType, selectedIndex) }
    }

    private fun notifySearchStarted() {
        myListeners.forEach { it.searchStarted() }
    }
}
