/*
 * Builds a prompt input panel: an editor text field backed by its own in-memory document, a
 * toolbar with submit and stop actions, and a popup of text suggestions. Each document edit
 * resizes the panel and starts a background job that stores new suggestions in mySuggestions.
 * showPopup builds the chooser from that list, and the key listener added in addNotify sends
 * Enter, Escape, Ctrl+Space and navigation keys to the popup list. myCurrentPopup, myPopupIsShown
 * and myJList hold the popup state; hidePopup and the popup's close listener reset it together.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext.components.mainContent

import com.intellij.lang.Language
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorModificationUtil
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.fileTypes.UnknownFileType
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.ui.popup.PopupChooserBuilder
import com.intellij.openapi.vfs.findDocument
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBList
import com.intellij.ui.scale.JBUIScale
import com.intellij.ui.speedSearch.NameFilteringListModel
import com.intellij.ui.util.preferredHeight
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.rider.projectView.projectTemplates.RiderProjectTemplatesAppService
import com.jetbrains.rider.projectView.projectTemplates.riderNext.NewSolutionDialogContext
import com.jetbrains.rider.projectView.projectTemplates.riderNext.dataProviders.promptProviders.NextRandomProjectTemplateSuggestionsProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.awt.Dimension
import java.awt.event.InputEvent
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.util.UUID
import javax.swing.KeyStroke
import javax.swing.SwingUtilities

class PromptWithEditorTextField(placeholder: String? = null, private val dialogContext: NewSolutionDialogContext,
                                private val onSubmit: (String) -> Unit, private val onStop: () -> Unit) :
    BorderLayoutPanel(), UiDataProvider {
    /**
     * mySuggestions is written by a coroutine on Dispatchers.Default and read on the UI thread by
     * showPopup and refreshSuggestions.
     */
    private val mySuggestionsProvider = NextRandomProjectTemplateSuggestionsProvider()
    private var mySuggestions = emptyList<String>()
    val editorTextField: PromptInputTextField = PromptInputTextField(this@PromptWithEditorTextField.dialogContext.project)
    val submitAction: SubmitAction = SubmitAction(this.editorTextField, this.dialogContext, this.onSubmit)
    /**
     * myCurrentPopup and myPopupIsShown are set together after a popup is shown, and cleared
     * together on close, so either one being set blocks a second popup.
     */
    private var myCurrentPopup: JBPopup? = null
    private var myJList: JBList<String>? = null
    private var myPopupIsShown = false
    private var myBuilder: PopupChooserBuilder<String>? = null

    /**
     * setupDocument must run after editorTextField exists, and the placeholder is applied last,
     * after the document has been replaced.
     */
    init {
        // JBColor takes a light-theme and a dark-theme colour, so the border colour follows the
        // active theme.
        setBorder(MyBorder(JBUI.scale(50), JBColor(0x954294, 0xC840B9)))
        background = EditorColorsManager.getInstance().globalScheme.defaultBackground
        this.isOpaque = false
        addEditorToCenter()
        setupToolbar()
        registerShortcuts()
        setupDocument()
        placeholderInit()

        placeholder?.let { updatePlaceholder(it) }
    }

    fun updatePlaceholder(placeholder: String) {
        this.editorTextField.setPlaceholder(placeholder)
    }

    private fun placeholderInit() {

    }

    /**
     * Resets the flags directly as well as through the onClosed listener, so the state is cleared
     * even when no popup exists.
     */
    fun hidePopup() {
        myCurrentPopup?.cancel()
        myCurrentPopup = null
        myPopupIsShown = false
    }

    fun showPopup() {
        if (myPopupIsShown || myCurrentPopup != null) return
        // With no suggestions nothing is built, so Ctrl+Space or an arrow key does nothing until
        // the background job has filled the list.
        if (mySuggestions.isEmpty()) return
        // toList copies the suggestions, so a later reassignment of mySuggestions leaves the open
        // chooser's items unchanged.
        myBuilder = JBPopupFactory.getInstance().createPopupChooserBuilder(mySuggestions.toList()) as PopupChooserBuilder<String>
        // setRequestFocus(false) keeps keyboard focus in the editor, which is why the key listener
        // has to forward keys to the list. The minimum width keeps the popup close to the panel's
        // width.
        myBuilder!!.setMovable(false)
            .setRequestFocus(false)
            .setModalContext(false)
            .setVisibleRowCount(4)
            .setAutoselectOnMouseMove(false)
            .setAutoSelectIfEmpty(false)
            .setResizable(true)
            .setCancelOnClickOutside(true)
            .setMinSize(Dimension(size.width - 2, 0))
            .setItemChosenCallback { setEditorText(this, it) }
        val popup = myBuilder!!.createPopup()

        // Listen for the popup's closure to reset state
        popup.addListener(object : JBPopupListener {
            // Runs however the popup closes (an outside click, choosing an item or cancel), so the
            // next showPopup call is not blocked.
            override fun onClosed(event: LightweightWindowEvent) {
                myCurrentPopup = null
                myPopupIsShown = false
            }
        })

        @Suppress("UNCHECKED_CAST")
        myJList = myBuilder!!.chooserComponent as JBList<String>
        myBuilder!!.scrollPane?.border = null
        myBuilder!!.scrollPane?.viewportBorder = null
        // Packing is deferred so it runs after the popup has been laid out and shown.
        SwingUtilities.invokeLater { packPopup(this@PromptWithEditorTextField) }
        // If the editor is not created yet, the method returns before setting the popup flags, so
        // a later call can try again.
        val edit = editorTextField.editor ?: return
        popup.showInBestPositionFor(edit)
        myCurrentPopup = popup
        myPopupIsShown = true
    }

    private fun setupDocument() {
        // The document is created under a read action and replaces the field's default document.
        runReadAction { createInMemoryDocument(this) }

        // The listener must be attached after the document is replaced; attached before, it would
        // watch the discarded document.
        editorTextField.document.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                adjustHeight(this@PromptWithEditorTextField)

                // The current modality state is added to the context so a later switch to the UI
                // dispatcher can run while the modal dialog is open.
                RiderProjectTemplatesAppService.getInstance().scope.launch(Dispatchers.Default + ModalityState.current().asContextElement()) {
                    mySuggestions = mySuggestionsProvider.getSuggestionsFor(editorTextField.text)
                    withContext(Dispatchers.EDT) {
                    }
                }
            }
        })

        // Deferred so the first height adjustment runs once the panel has real sizes and a parent
        // chain.
        SwingUtilities.invokeLater { adjustHeightLater(this) }
    }

    /**
     * With no suggestions any popup is closed. With an open popup its model is refilled in place.
     * Otherwise a new popup is shown.
     */
    private fun refreshSuggestions() {
        if (mySuggestions.isEmpty()) {
            hidePopup()
            return
        }
        if (myCurrentPopup != null) {
            val model = myJList?.model
            if (model is NameFilteringListModel<String>) {
                // by default, the suggestion is automatically chosen on refresh, so choose if it's matching
                val indexToSelect = if (isSelectionMatching(model)) myJList?.selectedIndex ?: -1 else -1
                model.replaceAll(mySuggestions)
                myJList?.selectedIndex = indexToSelect
                SwingUtilities.invokeLater { repackPopup(this@PromptWithEditorTextField) }
            }
        } else {
            showPopup()
        }
    }

    private fun isSelectionMatching(model: NameFilteringListModel<*>): Boolean {
        myJList?.let { j ->
            val i = j.selectedIndex
            // The index is checked against the new suggestion list, because it is used to read
            // from that list.
            if (i < 0 || i >= mySuggestions.size) return false
            return model.getElementAt(i) == mySuggestions[i]
        } ?: return false
    }

    private fun addEditorToCenter() {
        addToCenter(editorTextField)
    }

    /**
     * Shift+Enter inserts a line break and plain Enter is bound to submitAction, both on the
     * editor component.
     */
    private fun registerShortcuts() {
        val insertNewlineAction = DumbAwareAction.create { insertNewlineCommand(this@PromptWithEditorTextField, it) }
        insertNewlineAction.registerCustomShortcutSet(
            CustomShortcutSet(KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK), null)),
            editorTextField
        )

        submitAction.registerCustomShortcutSet(CustomShortcutSet(ENTER_SHORTCUT), editorTextField)
    }

    private fun setupToolbar() {
        val actionGroup = DefaultActionGroup(submitAction, StopAction(editorTextField, dialogContext, onStop))
        val place = "Place"
        // The toolbar is its own target component, so its actions take their data context from the
        // toolbar.
        val actionToolBar = ActionToolbarImpl(place, actionGroup, true)
        actionToolBar.targetComponent = actionToolBar
        val toolbarComponent = actionToolBar.component
        toolbarComponent.border = JBUI.Borders.empty()
        toolbarComponent.isOpaque = false
        val eastPanel = BorderLayoutPanel()
        eastPanel.isOpaque = false
        eastPanel.addToCenter(toolbarComponent)
        addToRight(eastPanel)
    }

    companion object {
        /**
         * Prefix for the name of each in-memory prompt file. A random UUID is appended so every
         * instance gets a distinct file name.
         */
        const val INPUT_FILE_NAME_PREFIX = "PromptWithEditorTextField"
        val ENTER_SHORTCUT = KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), null)

        private fun packPopup(field: PromptWithEditorTextField) {
            field.myCurrentPopup?.pack(true, true)
        }

        private fun createInMemoryDocument(field: PromptWithEditorTextField) {
            val editorTextField = field.editorTextField
            val virtualFile = LightVirtualFile("$INPUT_FILE_NAME_PREFIX-${UUID.randomUUID()}.txt", Language.ANY, "")
            // Falls back to plain text when no file type is recognised for the generated name.
            if (virtualFile.fileType == UnknownFileType.INSTANCE) {
                virtualFile.fileType = PlainTextFileType.INSTANCE
            }
            // Throws IllegalStateException if no document can be obtained for the light file.
            val document = virtualFile.findDocument() ?: error("Can't create inmemory document")
            editorTextField.document = document
        }

        private fun adjustHeight(field: PromptWithEditorTextField) {
            val editorLineHeight = field.editorTextField.editor?.lineHeight ?: 0
            val editorContentHeight = field.editorTextField.preferredHeight
            val newHeight = editorContentHeight.coerceAtLeast(editorLineHeight) + JBUIScale.scale(15)
            val delta = newHeight - field.editorTextField.height
            // The code expects at least four ancestors above the panel; the fourth is the area
            // whose height caps the growth.
            val componentsPanel = field.parent.parent.parent.parent

            // The y value is the bottom edge of the panel in that ancestor's coordinates.
            val fieldMaxY = SwingUtilities.convertPoint(field, 0, field.height, componentsPanel).y
            val willExceedBoundary = fieldMaxY + delta > componentsPanel.height
            if (willExceedBoundary) { // don't resize to the point where scrollable panel goes below visible bounds
                return
            }

            field.setPreferredSize(Dimension(field.size.width, newHeight))
            // The parent gets the same preferred size so its layout grows or shrinks with the
            // prompt.
            field.parent.preferredSize = Dimension(field.size.width, newHeight)
            field.revalidate()
        }

        private fun adjustHeightLater(field: PromptWithEditorTextField) {
            adjustHeight(field)
        }

        private fun repackPopup(field: PromptWithEditorTextField) {
            field.myCurrentPopup?.pack(true, true)
        }

        private fun insertNewline(editor: Editor, field: PromptWithEditorTextField) {
            // Inserts the string, then moves the caret past it by its length, so the caret ends up
            // after the new line break.
            val newlineLength = "\n"
            val offset = editor.caretModel.offset
            val doc = field.editorTextField.document
            doc.insertString(offset, newlineLength)
            editor.caretModel.moveToOffset(offset + newlineLength.length)
            EditorModificationUtil.scrollToCaret(editor)
        }

        private fun setEditorText(field: PromptWithEditorTextField, text: String) {
            field.editorTextField.setText(text)
        }

        /**
         * Document changes require a write action, which insertNewlineCommand further wraps in an
         * undoable command.
         */
        private fun insertNewlineWriteAction(editor: Editor, field: PromptWithEditorTextField) {
            ApplicationManager.getApplication().runWriteAction { insertNewline(editor, field) }
        }

        private fun insertNewlineCommand(field: PromptWithEditorTextField, event: AnActionEvent) {
            // Does nothing until the editor exists.
            val editor = field.editorTextField.editor ?: return
            CommandProcessor.getInstance().executeCommand(field.dialogContext.project, { insertNewlineWriteAction(editor, field) }, null, null)
        }
    }

    /**
     * Lets data-context lookups from this panel find the prompt's editor under the EDITOR key.
     */
    override fun uiDataSnapshot(sink: DataSink) {
        sink[PlatformDataKeys.EDITOR] = editorTextField.editor
    }


    override fun addNotify() {
        super.addNotify()
        addKeyListener(object : KeyAdapter() {
            private fun isNavigationKey(keyCode: Int): Boolean {
                return keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_PAGE_UP || keyCode == KeyEvent.VK_PAGE_DOWN
            }

            private fun isPopupToggleKey(keyCode: Int, modifiers: Int): Boolean {
                return keyCode == KeyEvent.VK_SPACE && modifiers == KeyEvent.CTRL_DOWN_MASK
            }

            override fun keyPressed(e: KeyEvent) {
                // With no popup, Enter falls through to the navigation check, which ignores it, so
                // the registered submit shortcut can handle it.
                if (e.keyCode == KeyEvent.VK_ENTER) {
                    if (myPopupIsShown) {
                        // if nothing is selected, the event is left unconsumed
                        val list = myJList
                        // The Enter event goes to the list only if an item is selected, and the
                        // popup is closed in both cases.
                        if (list != null && list.selectedIndex >= 0) {
                            list.dispatchEvent(e)
                            e.consume()
                        }
                        hidePopup()
                        return
                    }
                } else if (e.keyCode == KeyEvent.VK_ESCAPE) {
                    // Escape is consumed only while the popup is open; otherwise it reaches the
                    // parent, for example to close the dialog.
                    if (myPopupIsShown) {
                        // don't propagate to parent, only close a popup
                        hidePopup()
                        e.consume()
                    }
                    return
                } else if (isPopupToggleKey(e.keyCode, e.modifiersEx)) {
                    if (myCurrentPopup == null) {
                        showPopup()
                    }
                    e.consume()
                }

                // The first arrow or page key opens the popup and is consumed; later ones go to
                // the list to move its selection.
                if (isNavigationKey(e.keyCode)) {
                    if (myCurrentPopup == null) {
                        showPopup()
                        e.consume()
                    } else {
                        myJList?.dispatchEvent(e)
                    }
                }
            }
        })
    }
}
