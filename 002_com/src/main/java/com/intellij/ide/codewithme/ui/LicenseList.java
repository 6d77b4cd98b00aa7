package com.intellij.ide.codewithme.ui;

import javax.swing.JList;
import javax.swing.ListModel;

/** The list of licences the dialog offers. */
public class LicenseList extends JList<Object> {
  private final Object context;

  @SuppressWarnings("unchecked")
  public LicenseList(Object model, Object context, long key) {
    super((ListModel<Object>)model);
    this.context = context;
  }

  /** Whether rows too wide for the list show in full on hover. */
  public void setExpandableItemsEnabled(boolean enabled) {
    putClientProperty("expandableItems", enabled);
  }
}
