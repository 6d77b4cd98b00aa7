// Stand-in for the platform's look-and-feel manager: the current theme, light unless -Dstandin.darkTheme is set.
package com.intellij.ide.ui;

import com.intellij.ide.ui.laf.UIThemeLookAndFeelInfo;

public class LafManager {
  private static final LafManager INSTANCE = new LafManager();

  public static LafManager getInstance() {
    return INSTANCE;
  }

  public UIThemeLookAndFeelInfo getCurrentUIThemeLookAndFeel() {
    return new UIThemeLookAndFeelInfo(Boolean.getBoolean("standin.darkTheme"));
  }
}
