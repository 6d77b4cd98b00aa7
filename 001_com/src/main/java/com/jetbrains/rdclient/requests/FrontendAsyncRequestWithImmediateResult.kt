/*
 * Holds a request's patch and applies, rolls back or re-applies it on the frontend through the
 * patch handler registry. Each operation builds a handler context tagged with its operation type
 * and runs registry steps inside withHandlerContext. Rollbacks reverse the change list and restore
 * expected item versions, while perform paths apply changes forward and move items to updated
 * versions. The redo paths pass their result to updatePatchAfterRedo, which replaces the stored
 * patch.
 */
package com.jetbrains.rdclient.requests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.command.impl.ResetUndoHistoryToken
import com.intellij.openapi.diagnostic.trace
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdPatchItemVersion
import com.jetbrains.rd.ide.requests.isIntersecting
import com.jetbrains.rd.ide.requests.recordChanges
import com.jetbrains.rd.util.string.printToString
import com.jetbrains.rdclient.engine.handlers.FrontendRdPatchHandlerContext
import com.jetbrains.rdclient.engine.handlers.withHandlerContext
import com.jetbrains.rdclient.patches.getEngine
import com.jetbrains.rdclient.patches.FrontendRdPatchHandlerRegistry

/**
 * An asynchronous request whose patch is applied on the frontend immediately.
 *
 * The patch can be rolled back, redone under a recorded change session, or softly re-applied;
 * after a redo the stored patch is replaced by the one that was actually recorded.
 */
abstract class FrontendAsyncRequestWithImmediateResult(
  val session: ClientAppSession,
  initialPatch: RdPatch?,
  protected val resetUndoHistoryToken: ResetUndoHistoryToken?,
) : FrontendAsyncRequest() {
  /**
   * Null means there is nothing to replay: the undo and soft methods return early, while redo
   * throws.
   */
  var patch: RdPatch? = initialPatch
    private set

  /**
   * A request without a patch never conflicts; otherwise any intersection with the other patch is
   * a conflict.
   */
  override fun conflictWith(other: RdPatch): Boolean = patch?.let { isIntersecting(it, other) } == true

  override fun undo(rebaseSession: FrontendRebaseSession) {
    val patch = patch ?: return
    if (patch.features.isNotEmpty()) {
      // Features are only traced here; the rollback below reverses changes alone.
      logger.trace { "Patch contains features: ${patch.printToString()}" }
    }
    val context = FrontendRdPatchHandlerContext(
      session,
      patch,
      this,
      PatchItemOperationType.Rollback,
      rebaseSession
    )
    val registry = FrontendRdPatchHandlerRegistry.getInstance()
    withHandlerContext(context) {
      rollbackPatch(registry, patch, context)
    }
    // History is reset only after the rollback, and only when a token was supplied.
    resetUndoHistoryToken?.resetHistory()
  }

  fun softUndo() {
    val patch = patch ?: return
    val context = FrontendRdPatchHandlerContext(
      session,
      patch,
      this,
      PatchItemOperationType.SoftRollback
    )
    val registry = FrontendRdPatchHandlerRegistry.getInstance()
    withHandlerContext(context) {
      softRollbackPatch(registry, patch, context)
    }
  }

  /**
   * Applies the given patch rather than the stored one, then stores it, so a later softUndo rolls
   * back this patch.
   */
  fun softPerform(patch: RdPatch) {
    val context = FrontendRdPatchHandlerContext(
      session,
      patch,
      this,
      PatchItemOperationType.SoftPerform
    )
    val registry = FrontendRdPatchHandlerRegistry.getInstance()
    withHandlerContext(context) {
      softPerformPatch(registry, patch, context)
    }
    updatePatchAfterRedo(patch)
  }

  fun softRedo() {
    val patch = patch ?: return
    val context = FrontendRdPatchHandlerContext(
      session,
      patch,
      this,
      PatchItemOperationType.SoftRedo
    )
    val registry = FrontendRdPatchHandlerRegistry.getInstance()
    // Expected versions the registry cannot resolve for this session are dropped, so the
    // recomputed patch may list fewer of them.
    val actualVersions = patch.expectedItemVersions.mapNotNull {
      registry.getActualVersion(it, session)
    }
    val patchAfterRedo = withHandlerContext(context) {
      recomputePatch(registry, actualVersions, context, patch, this)
    }
    updatePatchAfterRedo(patchAfterRedo)
  }

  override fun redo(rebaseSession: FrontendRebaseSession): Boolean {
    // Unlike undo, redo treats a missing patch as an error and throws IllegalStateException.
    val existingPatch = patch ?: error("patch is null")
    resetUndoHistoryToken?.refresh()
    val registry = FrontendRdPatchHandlerRegistry.getInstance()
    val context = FrontendRdPatchHandlerContext(
      session,
      existingPatch,
      this,
      PatchItemOperationType.Redo,
      rebaseSession,
    )
    val engine = session.getEngine()

    @Suppress("DialogTitleCapitalization")
    val patchAfterRedo = engine.recordChanges("Redoing $this") {
      withHandlerContext(context) {
        applyChanges(registry, existingPatch, context)
      }
    }
    // Returns false when nothing was recorded; that also clears the stored patch, so later undo
    // calls do nothing.
    return updatePatchAfterRedo(patchAfterRedo) !== null
  }

  protected fun updatePatchAfterRedo(patchAfterRedo: RdPatch?): RdPatch? {
    // Equality, not identity, decides replacement; an equal patch keeps the old instance and skips
    // the trace.
    if (patch != patchAfterRedo) {
      logger.trace { "Patch after redo: ${patchAfterRedo.printToString()}" }
      patch = patchAfterRedo
    }
    return patch
  }

  private fun rollbackPatch(
    registry: FrontendRdPatchHandlerRegistry,
    patch: RdPatch,
    context: FrontendRdPatchHandlerContext,
  ) {
    // Changes run last-first so each reversal sees the state its forward change left behind.
    registry.apply(patch.changes.asReversed(), context)
    registry.update(patch.expectedItemVersions, context)
  }

  private fun softRollbackPatch(
    registry: FrontendRdPatchHandlerRegistry,
    patch: RdPatch,
    context: FrontendRdPatchHandlerContext,
  ): Boolean {
    // Only the final validation result is returned; the earlier ones are discarded.
    registry.validate(patch.updatedItemVersions, context)
    registry.apply(patch.changes.asReversed(), context)
    registry.update(patch.expectedItemVersions, context)
    return registry.validate(patch.expectedItemVersions, context)
  }

  private fun softPerformPatch(
    registry: FrontendRdPatchHandlerRegistry,
    patch: RdPatch,
    context: FrontendRdPatchHandlerContext,
  ): Boolean {
    registry.validate(patch.expectedItemVersions, context)
    registry.apply(patch.changes, context)
    registry.validate(patch.updatedItemVersions, context)
    registry.update(patch.updatedItemVersions, context)
    return registry.validate(patch.updatedItemVersions, context)
  }

  private fun recomputePatch(
    registry: FrontendRdPatchHandlerRegistry,
    actualVersions: List<RdPatchItemVersion>,
    context: FrontendRdPatchHandlerContext,
    originalPatch: RdPatch,
    request: FrontendAsyncRequestWithImmediateResult,
  ): RdPatch {
    registry.validate(actualVersions, context)
    registry.apply(originalPatch.changes, context)
    // Updated versions are read back after applying, so they reflect the current state, not the
    // recorded one.
    val updatedVersions = originalPatch.updatedItemVersions.mapNotNull {
      registry.getActualVersion(it, request.session)
    }
    registry.validate(updatedVersions, context)
    registry.update(updatedVersions, context)
    registry.validate(updatedVersions, context)

    // Changes, features and extensions are kept; only both version lists are replaced.
    return RdPatch(
      originalPatch.changes,
      originalPatch.features,
      originalPatch.extensions,
      actualVersions,
      updatedVersions,
    )
  }

  private fun applyChanges(
    registry: FrontendRdPatchHandlerRegistry,
    patch: RdPatch,
    context: FrontendRdPatchHandlerContext,
  ) {
    registry.apply(patch.changes, context)
  }
}
