// Stand-in for the platform's choice of which contributors get tabs of their own.
package com.intellij.ide.actions.searcheverywhere;

import java.util.List;

public interface TabsCustomizationStrategy {
  List<SearchEverywhereContributor<?>> getSeparateTabContributors(List<SearchEverywhereContributor<?>> contributors);
}
