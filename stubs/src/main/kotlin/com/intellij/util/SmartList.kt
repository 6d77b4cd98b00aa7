// Stand-in for the platform's small list.
package com.intellij.util

class SmartList<E> : java.util.ArrayList<E> {
  constructor() : super()
  constructor(element: E) : super() { add(element) }
  constructor(elements: Collection<E>) : super(elements)
}
