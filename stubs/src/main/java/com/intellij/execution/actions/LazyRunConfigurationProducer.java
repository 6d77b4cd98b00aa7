// Stand-in for the platform's lazy run configuration producers: the factory is looked up when first needed.
package com.intellij.execution.actions;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;

/** A producer whose factory is looked up only when first needed. */
public abstract class LazyRunConfigurationProducer<T extends RunConfiguration> extends RunConfigurationProducer<T> {
  protected LazyRunConfigurationProducer() { super((ConfigurationFactory) null); }

  @Override
  public abstract ConfigurationFactory getConfigurationFactory();
}
