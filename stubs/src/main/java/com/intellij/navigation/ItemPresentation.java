// Stand-in for the platform's presentation of a navigation item: its text, location and icon.
package com.intellij.navigation;

import javax.swing.Icon;

public interface ItemPresentation {
  String getPresentableText();
  default String getLocationString() { return null; }
  Icon getIcon(boolean unused);
}
