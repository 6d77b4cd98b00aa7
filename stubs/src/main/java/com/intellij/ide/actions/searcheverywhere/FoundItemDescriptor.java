// Stand-in for the platform's found items of Search Everywhere: an item and its weight (higher first).
package com.intellij.ide.actions.searcheverywhere;

public class FoundItemDescriptor<I> {
  private final I item;
  private final int weight;

  public FoundItemDescriptor(I item, int weight) {
    this.item = item;
    this.weight = weight;
  }

  public I getItem() { return item; }
  public int getWeight() { return weight; }

  @Override
  public String toString() { return item + " (" + weight + ")"; }
}
