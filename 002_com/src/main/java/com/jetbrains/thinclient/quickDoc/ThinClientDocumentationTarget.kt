/*
 * Shows quick documentation on a thin client by asking the backend, through the project's protocol
 * model, to start a quick-doc session for an editor and offset. The session is started at most
 * once per instance, on the first await of a lazy deferred, and is tied to a lifetime that is
 * either passed in or taken from the provider. Documentation comes from the session's initial
 * element info, and its HTML is highlighted before it is returned. Resolving a link fetches new
 * element info through the same session and wraps it in a new target that shares this one's
 * lifetime and session.
 */
package com.jetbrains.thinclient.quickDoc

import com.intellij.model.Pointer
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.LinkResolveResult
import com.intellij.platform.backend.presentation.TargetPresentation
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.SessionRequest
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.quickDocHostModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.getProtocolModel
import com.jetbrains.rdclient.ui.RichTextHtmlUtils
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class ThinClientDocumentationTarget(
  private val provider: ThinClientEditorDocumentationTargetProvider,
  private val editorId: TextControlId,
  private val offset: Int,
  private val initialLifetime: Lifetime? = null,
  private val initialSession: QuickDocSession? = null,
  private val initialElementInfo: QuickDocElementInfo? = null,
) : DocumentationTarget, Pointer<ThinClientDocumentationTarget> {
  private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

  /**
   * Lazy, so the provider's lifetime is read only when no initial lifetime was given and the
   * lifetime is first used.
   */
  private val newLifetime: Lifetime by lazy {
    provider.nextLifetime
  }

  val lifetime: Lifetime
    get() = initialLifetime ?: newLifetime

  // Started on first await only
  private val quickDocSessionAsync: Deferred<QuickDocSession> = scope.async(start = CoroutineStart.LAZY) {
    val sessionRequest = SessionRequest(editorId, offset)
    val startedQuickDocSession = provider.project.getFrontendProjectSession().getProtocolModel().quickDocHostModel.startQuickDocSession.startSuspending(lifetime, sessionRequest)
    startedQuickDocSession
  }

  /**
   * The pointer is the instance itself, so a dereferenced target reuses the same deferred session
   * and scope.
   */
  override fun createPointer(): ThinClientDocumentationTarget = this

  override fun dereference(): ThinClientDocumentationTarget = this

  private suspend fun tryGetOrCreateQuickDocSession(): QuickDocSession? {
    // Once the lifetime has ended, this returns null without starting or awaiting a session. A
    // passed-in session also means the deferred is never started.
    if (lifetime.isNotAlive) return null
    return initialSession ?: quickDocSessionAsync.await()
  }

  private suspend fun tryGetOrCreateQuickDocElementInfo(): QuickDocElementInfo? {
    // Element info passed to the constructor takes priority over the session's initial info.
    return initialElementInfo ?: tryGetOrCreateQuickDocSession()?.initialInfo
  }

  override fun computePresentation(): TargetPresentation = TargetPresentation.builder(
    PlatformFrontendSplitBundle.message("\u32D8\uECD9\u22E1\u380D\u3F50\uE112\u001F\u1E65\u2E8E\u2958\u385A\uCCB3\u4CF7\u2ABB\u695A\uFBD5\u5671\uF363\u2BFF\u482A\u6648\u2E2F\u6411\u4B5E\uFBA8\u24CC\u5E5B\u0FBF\u614B\u2F46\uC570\u4A70\u0CB2\u589D\u27ED\u24F6\u1FB2")
  ).presentation()

  override fun computeDocumentation(): DocumentationResult = DocumentationResult.asyncDocumentation {
    // A missing session, element info or description yields a null result and so no documentation.
    val elementInfo = tryGetOrCreateQuickDocElementInfo() ?: return@asyncDocumentation null
    val descriptionHtml = elementInfo.descriptionHtml ?: return@asyncDocumentation null
    RichTextHtmlUtils.highlightAttributedParts(descriptionHtml)?.let(DocumentationResult::documentation)
  }

  suspend fun resolveLink(url: String): LinkResolveResult? {
    val quickDocSession = tryGetOrCreateQuickDocSession() ?: return null
    // The returned target reuses this session and lifetime, so no second session is started.
    val elementInfo = quickDocSession.fetchInfoByLink.startSuspending(lifetime, url)
    return LinkResolveResult.resolvedTarget(
      ThinClientDocumentationTarget(
        provider,
        editorId,
        offset,
        lifetime,
        quickDocSession,
        elementInfo
      )
    )
  }
}
