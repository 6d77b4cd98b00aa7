// Stand-in for the platform's listeners of a Search Everywhere search: started, items found or dropped, finished.
package com.intellij.ide.actions.searcheverywhere;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface SearchListenerEx {
  void searchStarted(String pattern, Collection<? extends SearchEverywhereContributor<?>> contributors);
  void elementsAdded(List<? extends SearchEverywhereFoundElementInfo> list);
  void elementsRemoved(List<? extends SearchEverywhereFoundElementInfo> list);
  void searchFinished(List<? extends Object> items);
  void contributorWaits(SearchEverywhereContributor<?> contributor);
  void contributorFinished(SearchEverywhereContributor<?> contributor, boolean hasMore);
  void searchFinished(Map<SearchEverywhereContributor<?>, Boolean> hasMoreContributors);
}
