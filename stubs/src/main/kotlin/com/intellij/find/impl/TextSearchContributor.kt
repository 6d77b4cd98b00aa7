// Stand-in for the platform's TextSearchContributor: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.find.impl

class TextSearchContributor {
  companion object {
    class Factory
  }
}
