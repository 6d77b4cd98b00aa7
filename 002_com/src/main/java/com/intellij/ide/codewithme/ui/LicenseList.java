package com.intellij.ide.codewithme.ui;

import javax.swing.JList;
import javax.swing.ListModel;

public class LicenseList extends JList<Object> {
  private final Object context;

  @SuppressWarnings("unchecked")
  public LicenseList(Object model, Object context, long key) {
    super((ListModel<Object>)model);
    this.context = context;
  }

  public void setExpandableItemsEnabled(boolean enabled) {
    putClientProperty("expandableItems", enabled);
  }
}
