// Stand-in for the platform's run configuration producers: make run configurations of one type from a context.
package com.intellij.execution.actions;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;

/** Makes run configurations of one type from a context, and recognises configurations made from it. */
public abstract class RunConfigurationProducer<T extends RunConfiguration> {
  private final ConfigurationFactory factory;

  protected RunConfigurationProducer(ConfigurationFactory factory) { this.factory = factory; }

  protected RunConfigurationProducer(ConfigurationType type) {
    this.factory = type == null || type.getConfigurationFactories().length == 0 ? null : type.getConfigurationFactories()[0];
  }

  public ConfigurationFactory getConfigurationFactory() { return factory; }

  public abstract boolean isConfigurationFromContext(T configuration, ConfigurationContext context);

  protected abstract boolean setupConfigurationFromContext(T configuration, ConfigurationContext context, Ref<PsiElement> sourceElement);
}
