// Stand-in for the platform's theme description: whether it is dark.
package com.intellij.ide.ui.laf;

public class UIThemeLookAndFeelInfo {
  private final boolean dark;

  public UIThemeLookAndFeelInfo() {
    this(false);
  }

  public UIThemeLookAndFeelInfo(boolean dark) {
    this.dark = dark;
  }

  public boolean isDark() {
    return dark;
  }
}
