// Stand-in for the platform's per-runner settings of a configuration.
package com.intellij.execution.configurations;

public interface RunnerSettings {
  default void readExternal(org.jdom.Element element) {}
  default void writeExternal(org.jdom.Element element) {}
}
