package com.jetbrains.rider.microservices.search

import com.intellij.psi.search.DelegatingGlobalSearchScope
import com.intellij.psi.search.GlobalSearchScope

/** [base] with the mark that a search in it must not ask the backend (the backend itself asked). */
class GlobalSearchScopeWithoutBackend(base: GlobalSearchScope) : DelegatingGlobalSearchScope(base)
