// Stand-in for the platform's list that keeps its elements in comparator order.
package com.intellij.util.containers;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortedList<T> extends AbstractList<T> {
  private final Comparator<? super T> comparator;
  private final List<T> items = new ArrayList<>();

  public SortedList(Comparator<? super T> comparator) { this.comparator = comparator; }

  @Override public boolean add(T t) {
    int i = Collections.binarySearch(items, t, comparator);
    if (i < 0) i = -i - 1;
    else while (i < items.size() && comparator.compare(items.get(i), t) == 0) i++;
    items.add(i, t);
    modCount++;
    return true;
  }
  @Override public T get(int index) { return items.get(index); }
  @Override public T remove(int index) { modCount++; return items.remove(index); }
  @Override public int size() { return items.size(); }
  public List<T> getItems() { return Collections.unmodifiableList(items); }
}
