// Stand-in for the platform's navigation items: something with a name that the user can go to.
package com.intellij.navigation;

public interface NavigationItem {
  String getName();
  ItemPresentation getPresentation();
  default void navigate(boolean requestFocus) {}
}
