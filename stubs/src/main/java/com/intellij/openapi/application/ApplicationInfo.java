// Stand-in for the platform's application info: what the product tells about itself; the stand-in offers no subscription tips.
package com.intellij.openapi.application;

public interface ApplicationInfo {
  static ApplicationInfo getInstance() {
    return com.intellij.openapi.application.impl.ApplicationInfoImpl.getShadowInstance();
  }

  default String getSubscriptionFormId() {
    return null;
  }

  default boolean areSubscriptionTipsAvailable() {
    return false;
  }
}
