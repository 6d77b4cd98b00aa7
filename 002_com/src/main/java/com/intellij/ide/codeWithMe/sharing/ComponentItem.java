package com.intellij.ide.codeWithMe.sharing;

import com.intellij.ide.dialogs.ApplicationInfoHolder;

import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

public interface ComponentItem {
  ApplicationInfoHolder getInfoHolder(long key);

  void set(Environment environment, long key, Object value);

  Object get(long key, Environment environment);

  Subscription subscribe(Environment source, Environment target, long key, Function mapping);

  Subscription subscribe(Environment source, Environment target, long key, Environment third, BiFunction combine);

  Subscription subscribe(long key, Environment environment, Consumer consumer);

  Subscription subscribe(int keyHigh, Environment source, Environment target, Consumer consumer, short keyMiddle, char keyLow);
}
