// Stand-in for the platform's found elements with the contributor that found them.
package com.intellij.ide.actions.searcheverywhere;

public class SearchEverywhereFoundElementInfo {
  private final Object element;
  private final int priority;
  private final SearchEverywhereContributor<?> contributor;

  public SearchEverywhereFoundElementInfo(Object element, int priority, SearchEverywhereContributor<?> contributor) {
    this.element = element;
    this.priority = priority;
    this.contributor = contributor;
  }

  public Object getElement() { return element; }
  public int getPriority() { return priority; }
  public SearchEverywhereContributor<?> getContributor() { return contributor; }
}
