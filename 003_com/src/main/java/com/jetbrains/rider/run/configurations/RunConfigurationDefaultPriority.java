package com.jetbrains.rider.run.configurations;

/**
 * The order in which configuration types make default configurations: higher first. Java, so that
 * Kotlin callers may read it as the property {@code defaultConfigurationPriority}.
 */
public interface RunConfigurationDefaultPriority {
  default int getDefaultConfigurationPriority() { return 0; }
}
