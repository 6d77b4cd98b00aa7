// Stand-in for the platform's microservices URL references: path contexts, URL path and query parameter references, and the search that finds URL strings in files.
package com.intellij.microservices.url.references

import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.parameters.QueryParameterSem
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference

/** The URL paths a reference stands in; [isDeclaration] when it declares the endpoint rather than calls it. */
class UrlPathContext(val schemes: List<String>, authorities: List<String>, val paths: List<UrlPath>, val isDeclaration: Boolean = false) {
  companion object {
    @JvmStatic fun singleContext(scheme: String?, authority: String?, path: UrlPath): UrlPathContext =
      UrlPathContext(listOfNotNull(scheme), listOfNotNull(authority), listOf(path))
  }
}

/** A reference to a URL path from a piece of text. */
open class UrlPathReference(private val element: PsiElement, private val range: TextRange, val context: UrlPathContext) : PsiReference {
  override fun getElement(): PsiElement = element
  override fun getRangeInElement(): TextRange = range
  override fun resolve(): PsiElement? = null

  /** The element a search is started from: it stands for the path context alone. */
  class SearchableElement(project: Project, val context: UrlPathContext) : SearchTargetElement(project)

  companion object {
    @JvmStatic fun createSearchableElement(project: Project, context: UrlPathContext): PsiElement = SearchableElement(project, context)
  }
}

object QueryParameterSemElementSupport {
  /** The element a search for a query parameter starts from. */
  class QueryParameterTarget(project: Project, val sem: QueryParameterSem) : SearchTargetElement(project)

  @JvmStatic fun createPomTargetPsi(project: Project, sem: QueryParameterSem): PsiElement = QueryParameterTarget(project, sem)
}

/** An element that stands apart from any file: the start of a reference search. */
open class SearchTargetElement(private val project: Project) : com.intellij.openapi.util.UserDataHolderBase(), PsiElement {
  override fun getProject(): Project = project
  override fun getLanguage(): com.intellij.lang.Language? = null
  override fun getParent(): PsiElement? = null
  override fun getContainingFile(): com.intellij.psi.PsiFile? = null
  override fun getNode(): com.intellij.lang.ASTNode? = null
  override fun getTextRange(): TextRange = TextRange(0, 0)
}

/** The platform's search for URL path references: the string literals of the scope's files whose path names one compatible with the path searched for. */
object UrlStringReferences {
  private val literal = Regex("\"(?:([a-zA-Z][a-zA-Z+.-]*)://([^/\"\\s]*))?(/[^\"\\s?#]*)[^\"]*\"")

  fun search(parameters: com.intellij.psi.search.searches.ReferencesSearch.SearchParameters): Collection<PsiReference> {
    val target = parameters.elementToSearch as? UrlPathReference.SearchableElement ?: return emptyList()
    val project = target.project
    val files = java.io.File(project.basePath ?: return emptyList()).walk().filter { it.isFile && !it.path.contains("/.") }.sortedBy { it.path }
      .mapNotNull { com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByIoFile(it) }.filter { parameters.scopeDeterminedByUser.contains(it) }
    return files.mapNotNull { com.intellij.psi.PsiManager.getInstance(project).findFile(it) }.flatMap { file ->
      literal.findAll(file.text).mapNotNull { m ->
        val path = UrlPath(m.groupValues[3].split('/').filter { it.isNotEmpty() }.map { UrlPath.PathSegment.Exact(it) })
        if (target.context.paths.none { it.isCompatibleWith(path) }) return@mapNotNull null
        val range = m.groups[3]!!.range
        UrlPathReference(file, TextRange(range.first, range.last + 1), UrlPathContext.singleContext(m.groups[1]?.value, m.groups[2]?.value, path))
      }.toList()
    }.toList()
  }
}
