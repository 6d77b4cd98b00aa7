// Stand-in for the platform's ranking of menu entries: TOP first, BOTTOM last.
package com.intellij.codeInsight.intention;

public interface PriorityAction {
  enum Priority { TOP, HIGH, NORMAL, LOW, BOTTOM }

  Priority getPriority();
}
