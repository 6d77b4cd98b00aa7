/*
 * Answers URL path and query-parameter usage and declaration searches that arrive through an rd
 * protocol model, running them against the IDE's reference search and replying with located
 * matches. When the model extension is created, Listener registers four request handlers on it.
 * Each handler runs a reference search under a progress indicator cancelled by the request
 * lifetime, inside a non-blocking read action. It then filters the hits with a predicate and
 * converts each one to offsets, line text and columns. The project service itself only keeps the
 * model taken from the project's solution.
 */
package com.jetbrains.rider.microservices.search

import com.intellij.microservices.url.parameters.QueryParameterNameReference
import com.intellij.microservices.url.parameters.QueryParameterSem
import com.intellij.microservices.url.references.QueryParameterSemElementSupport
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.UrlPathReference
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.TextRange
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.backend.workspace.toVirtualFileUrl
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.rd.ide.model.FrontendUrlPathSegmentUsageReference
import com.jetbrains.rd.ide.model.FrontendUrlQueryParameterUsageReference
import com.jetbrains.rd.ide.model.RdDocumentPosition
import com.jetbrains.rd.ide.model.RdEndpointsFinder
import com.jetbrains.rd.ide.model.RdFindFrontedUrlQueryParameterReferencesRequest
import com.jetbrains.rd.ide.model.RdFindFrontendUrlPathReferencesRequest
import com.jetbrains.rd.ide.model.RdFrontendReferenceData
import com.jetbrains.rd.ide.model.RdUrlPath
import com.jetbrains.rd.ide.model.RdUsageReferenceType
import com.jetbrains.rd.ide.model.rdEndpointsFinder
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.threading.asRdScheduler
import com.jetbrains.rider.microservices.urlResolver.buildUrlPath
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.projectView.workspace.getProjectModelIds
import java.util.concurrent.CancellationException

/**
 * Project-level service, so one instance exists per open project and is reached through
 * getInstance.
 */
@Service(Service.Level.PROJECT)
class EndpointsFinderHost(project: Project) : LifetimedService() {
    companion object {
        fun getInstance(project: Project): EndpointsFinderHost = project.service()
    }

    /**
     * Set once in init from the solution's model; nothing shown here reassigns it.
     */
    var endpointsFinder: RdEndpointsFinder

    init {
        endpointsFinder = project.solution.rdEndpointsFinder
    }

    /**
     * Registered as a solution extension listener; the platform calls extensionCreated with each
     * new model and its client session, and the handlers capture that session to reach the
     * project.
     */
    class Listener : SolutionExtListener<RdEndpointsFinder> {
        /**
         * Handlers are scheduled on the shared application executor, so a long search does not
         * block the protocol thread; one scheduler is shared by all four handlers.
         */
        private val rdScheduler: IScheduler = AppExecutorUtil.getAppExecutorService().asRdScheduler

        override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: RdEndpointsFinder) {
            // Passes the listener itself as `this`, which later serves both as the caller of the
            // find methods and as the converter for each reference. RdTask.fromResult means the
            // whole search completes inside the handler before the reply is built.
            model.findFrontendUrlPathUsages.set(handlerScheduler = rdScheduler) { lt, arg ->
                urlPathUsagesTask(this, session, lt, arg)
            }

            // Same search as the usages handler; only the predicate passed by the task differs.
            model.findFrontendUrlPathDeclarations.set(handlerScheduler = rdScheduler) { lt, arg ->
                urlPathDeclarationsTask(this, session, lt, arg)
            }

            model.findFrontendUrlQueryParameterUsages.set(handlerScheduler = rdScheduler) { lt, arg ->
                queryParameterUsagesTask(this, session, lt, arg)
            }

            model.findFrontendUrlQueryParameterDeclarations.set(handlerScheduler = rdScheduler) { lt, arg ->
                queryParameterDeclarationsTask(this, session, lt, arg)
            }
        }

        /**
         * Turns a found reference into absolute file offsets plus the text and columns of the line
         * it starts on. For example, an element starting at 120 with rangeInElement 1..5 gives
         * offsets 121..125; with that line starting at 100, the columns are 21 and 25.
         */
        private fun toReferenceData(
            reference: PsiReference,
            project: Project,
            referenceType: RdUsageReferenceType
        ): RdFrontendReferenceData? {
            val containingFile = reference.element.containingFile
            val workspaceModel = WorkspaceModel.getInstance(project)
            // Maps the file to project model entities through the workspace model, because the
            // reply identifies files by project model id rather than by path.
            val ids = workspaceModel.getProjectModelIds(
                containingFile.virtualFile.toVirtualFileUrl(workspaceModel.getVirtualFileUrlManager())
            )
            // If the file belongs to several project model entities, only the first id is used.
            val projectModelId = ids.firstOrNull()

            val startOffset = reference.element.textRange.startOffset + reference.rangeInElement.startOffset
            val endOffset = reference.element.textRange.startOffset + reference.rangeInElement.endOffset

            // A file with no document yields no result, and the hit is dropped by the caller's
            // mapNotNull.
            val document = PsiDocumentManager.getInstance(project).getDocument(containingFile) ?: return null

            // Line and columns are taken from the start offset; if a reference spans lines, the
            // end column is still measured from the start line and can exceed that line's length.
            val lineNumber = document.getLineNumber(startOffset)
            val lineStartOffset = document.getLineStartOffset(lineNumber)
            val lineEndOffset = document.getLineEndOffset(lineNumber)
            val lineText = document.getText(TextRange(lineStartOffset, lineEndOffset))

            // A file with no project model id is also dropped, after the document work has already
            // been done.
            return if (projectModelId != null) {
                RdFrontendReferenceData(
                    RdDocumentPosition(projectModelId, startOffset, endOffset),
                    lineText,
                    lineNumber,
                    startOffset - lineStartOffset,
                    endOffset - lineStartOffset,
                    referenceType
                )
            } else {
                null
            }
        }

        /**
         * Makes the URL path search cancellable through the request lifetime and returns the
         * converted matches.
         */
        private fun findUrlPathReferences(
            lifetime: Lifetime,
            project: Project,
            path: RdUrlPath,
            referenceType: RdUsageReferenceType,
            referencePredicate: (UrlPathReference) -> Boolean
        ): List<RdFrontendReferenceData> {
            val indicator = EmptyProgressIndicator()
            // onTerminationIfAlive returns false when the lifetime has already ended, and then the
            // search is not started at all; otherwise a later termination cancels the indicator.
            if (!lifetime.onTerminationIfAlive {
                    indicator.cancel()
                }
            ) {
                throw CancellationException()
            }

            // runProcess makes the indicator current for the computation, so cancellation checks
            // inside the search see the lifetime's cancellation and abort it.
            return ProgressManager.getInstance().runProcess(
                Computable {
                    readUrlPathReferences(path, project, referencePredicate, this, referenceType)
                },
                indicator
            )
        }

        /**
         * Same cancellation wiring as findUrlPathReferences, but for a query parameter name under
         * a URL path.
         */
        private fun findUrlQueryParameterReferences(
            lifetime: Lifetime,
            project: Project,
            path: RdUrlPath,
            parameterName: String,
            referenceType: RdUsageReferenceType,
            referencePredicate: (QueryParameterNameReference) -> Boolean
        ): List<RdFrontendReferenceData> {
            val indicator = EmptyProgressIndicator()
            if (!lifetime.onTerminationIfAlive {
                    indicator.cancel()
                }
            ) {
                throw CancellationException()
            }

            return ProgressManager.getInstance().runProcess(
                Computable {
                    readQueryParameterReferences(
                        path, project, parameterName, referencePredicate,
                        this, referenceType
                    )
                },
                indicator
            )
        }

        private fun urlPathUsagesTask(
            listener: Listener,
            session: ClientProjectSession,
            lt: Lifetime,
            arg: RdFindFrontendUrlPathReferencesRequest
        ): RdTask<List<RdFrontendReferenceData>> {
            // The predicate accepts every reference, so the reply holds all usages, declarations
            // included.
            return RdTask.fromResult(
                listener.findUrlPathReferences(
                    lt,
                    session.project,
                    arg.path,
                    FrontendUrlPathSegmentUsageReference()
                ) { true }
            )
        }

        private fun urlPathDeclarationsTask(
            listener: Listener,
            session: ClientProjectSession,
            lt: Lifetime,
            arg: RdFindFrontendUrlPathReferencesRequest
        ): RdTask<List<RdFrontendReferenceData>> {
            return RdTask.fromResult(
                listener.findUrlPathReferences(
                    lt,
                    session.project,
                    arg.path,
                    FrontendUrlPathSegmentUsageReference()
                ) { it.context.isDeclaration }
            )
        }

        private fun queryParameterUsagesTask(
            listener: Listener,
            session: ClientProjectSession,
            lt: Lifetime,
            arg: RdFindFrontedUrlQueryParameterReferencesRequest
        ): RdTask<List<RdFrontendReferenceData>> {
            return RdTask.fromResult(
                listener.findUrlQueryParameterReferences(
                    lt,
                    session.project,
                    arg.path,
                    arg.name,
                    FrontendUrlQueryParameterUsageReference()
                ) { true }
            )
        }

        private fun queryParameterDeclarationsTask(
            listener: Listener,
            session: ClientProjectSession,
            lt: Lifetime,
            arg: RdFindFrontedUrlQueryParameterReferencesRequest
        ): RdTask<List<RdFrontendReferenceData>> {
            return RdTask.fromResult(
                listener.findUrlQueryParameterReferences(
                    lt,
                    session.project,
                    arg.path,
                    arg.name,
                    FrontendUrlQueryParameterUsageReference()
                ) { it.context.isDeclaration }
            )
        }

        private fun readUrlPathReferences(
            path: RdUrlPath,
            project: Project,
            referencePredicate: (UrlPathReference) -> Boolean,
            referenceConverter: Listener,
            referenceType: RdUsageReferenceType
        ): List<RdFrontendReferenceData> {
            // A non-blocking read action can be cancelled and restarted when a write action
            // starts; executeSynchronously waits for it to finish on the calling thread.
            return ReadAction.nonBlocking<List<RdFrontendReferenceData>> {
                searchUrlPathReferences(path, project, referencePredicate, referenceConverter, referenceType)
            }.executeSynchronously()
        }

        private fun searchUrlPathReferences(
            path: RdUrlPath,
            project: Project,
            referencePredicate: (UrlPathReference) -> Boolean,
            referenceConverter: Listener,
            referenceType: RdUsageReferenceType
        ): List<RdFrontendReferenceData> {
            // Builds a search target from the requested path: the path becomes a single URL path
            // context, and the searchable element stands for it in ReferencesSearch.
            val urlPath = path.buildUrlPath()
            val urlPathContext = UrlPathContext.singleContext(null, null, urlPath)
            val fakeUrlPathReference = UrlPathReference.createSearchableElement(project, urlPathContext)
            // Searches the whole project scope, wrapped in GlobalSearchScopeWithoutBackend.
            val scopeWithoutBackend = GlobalSearchScopeWithoutBackend(GlobalSearchScope.allScope(project))
            // Results are narrowed to UrlPathReference before the predicate runs, so other
            // reference kinds returned by the search are ignored; references that cannot be
            // converted are dropped, and an empty list is returned when nothing matches.
            return ReferencesSearch.search(fakeUrlPathReference, scopeWithoutBackend)
                .asIterable()
                .asSequence()
                .filterIsInstance<UrlPathReference>()
                .filter(referencePredicate)
                .mapNotNull { referenceConverter.toReferenceData(it, project, referenceType) }
                .toList()
        }

        private fun readQueryParameterReferences(
            path: RdUrlPath,
            project: Project,
            parameterName: String,
            referencePredicate: (QueryParameterNameReference) -> Boolean,
            referenceConverter: Listener,
            referenceType: RdUsageReferenceType
        ): List<RdFrontendReferenceData> {
            return ReadAction.nonBlocking<List<RdFrontendReferenceData>> {
                searchQueryParameterReferences(
                    path,
                    project,
                    parameterName,
                    referencePredicate,
                    referenceConverter,
                    referenceType
                )
            }.executeSynchronously()
        }

        private fun searchQueryParameterReferences(
            path: RdUrlPath,
            project: Project,
            parameterName: String,
            referencePredicate: (QueryParameterNameReference) -> Boolean,
            referenceConverter: Listener,
            referenceType: RdUsageReferenceType
        ): List<RdFrontendReferenceData> {
            val urlPath = path.buildUrlPath()
            val urlPathContext = UrlPathContext.singleContext(null, null, urlPath)
            // Pairs the parameter name with the path context so that the search target identifies
            // a parameter of that specific path.
            val queryParameterSem = MyQueryParameterSem(parameterName, urlPathContext)
            val fakeQueryParameterNameReference =
                QueryParameterSemElementSupport.createPomTargetPsi(project, queryParameterSem)
            val scopeWithoutBackend = GlobalSearchScopeWithoutBackend(GlobalSearchScope.allScope(project))

            // Same filtering and conversion chain as the URL path search, narrowed to
            // QueryParameterNameReference.
            return ReferencesSearch.search(fakeQueryParameterNameReference, scopeWithoutBackend)
                .asIterable()
                .asSequence()
                .filterIsInstance<QueryParameterNameReference>()
                .filter(referencePredicate)
                .mapNotNull { referenceConverter.toReferenceData(it, project, referenceType) }
                .toList()
        }

        /**
         * Minimal QueryParameterSem holding only the name and path context needed to build the
         * search target.
         */
        private class MyQueryParameterSem(
            override val name: String,
            override val urlPathContext: UrlPathContext
        ) : QueryParameterSem
    }
}
