/*
 * Revalidates .NET line breakpoints whenever a breakpoint changes or a document is edited. Both
 * events feed a project-level Processor, which adds the document to a concurrent set and signals a
 * one-slot flow. A coroutine on the default dispatcher debounces those signals by 500 ms and
 * drains the pending documents, putting those shown in selected editors first. For each document
 * it picks every breakpoint's closest variant under a read action. Then, on the EDT, it removes
 * breakpoints with no usable variant and writes a new variant into the properties of those that
 * don't match exactly.
 */
package com.jetbrains.rider.debugger.breakpoint

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.findDocument
import com.intellij.serviceContainer.instance
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.breakpoints.XBreakpointListener
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import com.intellij.xdebugger.impl.breakpoints.XBreakpointManagerImpl
import com.intellij.xdebugger.impl.breakpoints.XLineBreakpointImpl
import com.jetbrains.rd.util.error
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

private class BreakpointsValidatorListener(private val project: Project) :
    DocumentListener,
    XBreakpointListener<XLineBreakpoint<DotNetLineBreakpointProperties>> {
    /**
     * Any change to one breakpoint revalidates every .NET breakpoint in its file, not just this
     * one.
     */
    override fun breakpointChanged(breakpoint: XLineBreakpoint<DotNetLineBreakpointProperties>) {
        scheduleValidation(breakpoint)
    }

    /**
     * Each edit only schedules work; the 500 ms debounce in Processor turns a burst of keystrokes
     * into one validation pass.
     */
    override fun documentChanged(event: DocumentEvent) {
        val document = event.document
        scheduleBreakpointsInFileValidation(document)
    }

    fun scheduleValidation(breakpoint: XLineBreakpoint<DotNetLineBreakpointProperties>) {
        // Breakpoints without properties are skipped, so nothing is scheduled for them.
        if (breakpoint.properties == null) return

        // The URL-to-document lookup runs inside a read action; if no file or document is found,
        // nothing is scheduled.
        val document = runReadAction { findDocument(breakpoint) } ?: return
        scheduleBreakpointsInFileValidation(document)
    }

    fun scheduleBreakpointsInFileValidation(document: Document) {
        project.service<Processor>().scheduleBreakpointsInFileValidation(document)
    }

    private fun findDocument(breakpoint: XLineBreakpoint<*>): Document? {
        // The inner return leaves findDocument directly, so the result is null only when the URL
        // resolves to no virtual file.
        return VirtualFileManager.getInstance().findFileByUrl(breakpoint.fileUrl)?.let {
            return FileDocumentManager.getInstance().getDocument(it)
        }
    }

    @Service(Service.Level.PROJECT)
    private class Processor(
        val project: Project,
        scope: CoroutineScope,
    ) {
        /**
         * With one buffer slot and DROP_OLDEST, tryEmit never suspends or fails, and many schedule
         * calls collapse into one pending signal; the documents themselves are kept in
         * documentsSet.
         */
        val channel = MutableSharedFlow<Unit>(1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
        /**
         * A concurrent key set, so the same document scheduled repeatedly is stored once and may
         * be added from any thread.
         */
        val documentsSet = ConcurrentHashMap<Document, Unit>().keySet(Unit)

        init {
            scope.launch(
                Dispatchers.Default
            ) {
                instance<Processor>()

                // The collector runs only after 500 ms with no new signal, so continuous typing
                // postpones validation until a pause.
                @OptIn(FlowPreview::class)
                channel.debounce(500.milliseconds).collect {
                    // If there's only one document, process it. If there are multiple, order them so
                    // that documents of the `selectedEditors` go first
                    val documents = documentsSet.toSet().let { docs ->
                        if (docs.size == 1) docs else {
                            val fileEditorManager = instance<FileEditorManager>()
                            // Reading the selected editors and their documents needs a read
                            // action.
                            readAction { orderDocumentsBySelection(fileEditorManager, docs) }
                        }
                    }

                    // The processed documents are removed from the set before processing, so documents
                    // scheduled in the meantime stay in the set
                    documentsSet.removeAll(documents)
                    coroutineScope {
                        documents.forEach {
                            try {
                                process(it)
                            } catch (ce: CancellationException) {
                                // ensureActive rethrows only if this collecting coroutine is
                                // itself cancelled; otherwise a cancellation raised while
                                // processing one document is swallowed and the remaining documents
                                // still run.
                                ensureActive()
                            } catch (t: Throwable) {
                                logger.error("Failed to process", t)
                            }
                        }
                    }
                }
            }
        }

        fun scheduleBreakpointsInFileValidation(document: Document) {
            // The document is added before the signal is emitted, so the collector sees it when
            // the debounce fires.
            documentsSet.add(document)
            channel.tryEmit(Unit)
        }

        private suspend fun process(document: Document) {
            // If the .NET breakpoint type is not registered, there is nothing to validate.
            val breakpointType = XDebuggerUtil.getInstance()
                .findBreakpointType(DotNetLineBreakpointType::class.java) ?: return
            // Only breakpoints with .NET properties that are XLineBreakpointImpl instances are
            // checked, because highlighters and UI updates need the impl class.
            val breakpoints = XDebuggerManager.getInstance(project).breakpointManager
                .let { it as XBreakpointManagerImpl }
                .lineBreakpointManager
                .getDocumentBreakpoints(document)
                .filter { it.properties is DotNetLineBreakpointProperties }
                .filterIsInstance<XLineBreakpointImpl<*>>()

            if (breakpoints.isEmpty()) return

            try {
                val breakpointVariants = readAction {
                    computeBestVariants(breakpoints, breakpointType, this)
                }

                // Collect the updates first, then replace the properties on EDT
                val toRemove = mutableListOf<XLineBreakpoint<*>>()
                // Each entry pairs a breakpoint with its best variant and distance. No variant or
                // a distance of Int.MAX_VALUE means removal, 0 means an exact match that is left
                // untouched, and any other distance, including Int.MAX_VALUE - 1, rewrites the
                // properties.
                val toUpdate = buildList {
                    breakpointVariants.forEach { (breakpoint, variant) ->
                        if (variant?.second == Int.MAX_VALUE || variant == null) {
                            toRemove.add(breakpoint)
                        } else if (variant.second != 0) {
                            @Suppress("UNCHECKED_CAST")
                            add(breakpoint as XLineBreakpointImpl<DotNetLineBreakpointProperties> to variant.first)
                        }
                    }
                }

                // Skips the switch to the EDT when nothing changed.
                if (toUpdate.isEmpty() && toRemove.isEmpty()) return

                withContext(Dispatchers.EDT) {
                    // Removal changes the breakpoint model and so runs in a write action; property
                    // updates only need the EDT.
                    toRemove.forEach { runWriteAction { removeBreakpoint(it) } }
                    toUpdate.forEach { (breakpoint, variant) ->
                        breakpoint.schedulePropertiesUpdate(variant)
                    }
                }
            } catch (ce: CancellationException) {
                // Cancellation is rethrown so the collector's ensureActive check can tell whether
                // the whole loop was cancelled.
                throw ce
            }
            catch (ex: RuntimeException) {
                // Ignored
            } catch (t: Throwable) {
                logger.error(t)
            }
        }

        private fun removeBreakpoint(breakpoint: XLineBreakpoint<*>) {
            XDebuggerManager.getInstance(project).breakpointManager.removeBreakpoint(breakpoint)
        }

        private fun XLineBreakpointImpl<DotNetLineBreakpointProperties>.schedulePropertiesUpdate(
            variant: DotNetLineBreakpointType.DotNetBreakpointVariant
        ) {
            // Properties are nullable; when null, only the UI refresh happens.
            properties?.variant = variant
            properties?.containingFunctionPresentation = variant.containingFunctionDescription
            updateUI()
        }

        /**
         * Returns how far a variant's highlight is from the breakpoint's highlight, measured as
         * the length of their symmetric difference. For example, a breakpoint at 10..20 (length
         * 10) and a variant at 15..30 (length 15) overlap in 15..20 (length 5), giving 10 + 15 -
         * 2*5 = 15; identical ranges give 0.
         */
        private fun calculateVariantDistance(
            variant: XLineBreakpointType.XLineBreakpointVariant,
            breakpoint: XLineBreakpointImpl<*>
        ): Int {
            val breakpointRange = breakpoint.highlighter?.textRange
            val variantRange = variant.highlightRange

            // A whole-line breakpoint matches a whole-line variant exactly (0). A ranged variant
            // gets Int.MAX_VALUE - 1, which ranks it last but keeps it as an update rather than a
            // removal.
            if (breakpointRange == null || breakpoint.highlighter?.targetArea == HighlighterTargetArea.LINES_IN_RANGE) {
                return if (variantRange == null) 0 else Int.MAX_VALUE - 1
            }

            // A ranged breakpoint never matches a whole-line variant, and if that is its best
            // option the breakpoint is removed.
            if (variantRange == null) {
                return Int.MAX_VALUE
            }
            if (!breakpointRange.intersects(variantRange)) {
                return Int.MAX_VALUE
            }
            // The non-null assertion holds because the intersects check just above succeeded.
            val intersection = breakpointRange.intersection(variantRange)!!
            return (breakpointRange.length + variantRange.length) - (2 * intersection.length)
        }

        private fun computeBestVariants(
            breakpoints: List<XLineBreakpointImpl<*>>,
            breakpointType: DotNetLineBreakpointType,
            processor: Processor
        ): List<Pair<XLineBreakpointImpl<*>, Pair<DotNetLineBreakpointType.DotNetBreakpointVariant, Int>?>> {
            // Breakpoints without a source position, or whose variant computation throws a
            // non-cancellation RuntimeException, are left out of the result, so they are neither
            // updated nor removed.
            return breakpoints.mapNotNull { breakpoint ->
                val breakpointPosition = breakpoint.sourcePosition ?: return@mapNotNull null

                val breakpointVariants = runCatching {
                    breakpointType.computeVariants(project, breakpointPosition)
                }.getOrElse {
                    when (it) {
                        is CancellationException -> throw it
                        is RuntimeException -> return@mapNotNull null
                        else -> throw it
                    }
                }
                val highlightDistances = breakpointVariants.map { variant ->
                    val distance = processor.calculateVariantDistance(variant, breakpoint)
                    Pair(variant, distance)
                }

                // The lowest distance wins; sortedBy is stable, so ties keep the order from
                // computeVariants. An empty variant list yields null, which leads to removal.
                val best = highlightDistances
                    .sortedBy { it.second }
                    .firstOrNull()
                Pair(breakpoint, best)
            }
        }

        /**
         * Orders the documents so that those shown in the selected editors go first.
         */
        private fun orderDocumentsBySelection(
            manager: FileEditorManager,
            documentSet: Set<Document>
        ): List<Document> {
            // Selected editors whose file has no document are skipped.
            val selectedFiles = manager.selectedEditors
                .mapNotNull { it.file?.findDocument() }
                .toSet()
            // intersect and minus keep documentSet's iteration order within each group, and no
            // document appears twice in the result.
            val selected = documentSet.intersect(selectedFiles)
            val remaining = documentSet - selected
            return selected.toList() + remaining.toList()
        }
    }
}
