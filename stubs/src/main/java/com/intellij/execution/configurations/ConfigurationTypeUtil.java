// Stand-in for the platform's look-up of registered configuration types.
package com.intellij.execution.configurations;

public final class ConfigurationTypeUtil {
  private ConfigurationTypeUtil() {}
  public static <T extends ConfigurationType> T findConfigurationType(Class<T> cls) {
    for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) if (cls.isInstance(type)) return cls.cast(type);
    throw new IllegalArgumentException("configuration type " + cls.getName() + " is not registered");
  }
  public static ConfigurationType findConfigurationType(String id) {
    for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) if (type.getId().equals(id)) return type;
    return null;
  }
}
