// Stand-in for the platform's navigation items: something with a name that the user can go to.
package com.intellij.navigation;

public interface NavigationItem {
  NavigationItem[] EMPTY_NAVIGATION_ITEM_ARRAY = new NavigationItem[0];

  String getName();
  ItemPresentation getPresentation();
  default void navigate(boolean requestFocus) {}
  default boolean canNavigate() { return false; }
  default boolean canNavigateToSource() { return false; }
}
