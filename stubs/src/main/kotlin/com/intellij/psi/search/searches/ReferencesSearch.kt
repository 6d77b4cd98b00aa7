// Stand-in for the platform's reference search: the searchers registered here are asked in turn for references to an element.
package com.intellij.psi.search.searches

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.SearchScope
import com.intellij.util.CollectionQuery
import com.intellij.util.Query
import java.util.concurrent.CopyOnWriteArrayList

object ReferencesSearch {
  class SearchParameters(val elementToSearch: PsiElement, val scopeDeterminedByUser: SearchScope)

  /** The searchers, each giving the references it finds for the parameters. */
  @JvmField val searchers = CopyOnWriteArrayList<(SearchParameters) -> Collection<PsiReference>>(listOf(com.intellij.microservices.url.references.UrlStringReferences::search))

  @JvmStatic fun search(element: PsiElement, scope: SearchScope): Query<PsiReference> {
    val parameters = SearchParameters(element, scope)
    return CollectionQuery { searchers.flatMap { searcher -> searcher(parameters) }.distinct() }
  }
}
