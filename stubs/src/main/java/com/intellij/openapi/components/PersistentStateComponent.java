// Stand-in for the platform's persisted component state: the component hands its state over and takes it back; this host keeps it in memory.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
  T getState();
  void loadState(T state);
  default void noStateLoaded() {}
  default void initializeComponent() {}
}
