// Stand-in for the platform's microservices query parameters: a named parameter of a URL path and references to it.
package com.intellij.microservices.url.parameters

import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference

interface QueryParameterSem {
  val name: String
  val urlPathContext: UrlPathContext
}

open class QueryParameterNameReference(private val element: PsiElement, private val range: TextRange, val context: UrlPathContext, val parameterName: String) : PsiReference {
  override fun getElement(): PsiElement = element
  override fun getRangeInElement(): TextRange = range
  override fun resolve(): PsiElement? = null
}
