// Stand-in for the platform's presentation of a navigation item: its text, location and icon.
package com.intellij.navigation;

import javax.swing.Icon;

public interface ItemPresentation {
  String getPresentableText();
  Icon getIcon(boolean unused);
}
