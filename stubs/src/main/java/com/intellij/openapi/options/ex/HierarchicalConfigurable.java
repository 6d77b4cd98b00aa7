// Stand-in for the platform's settings page that sits under a parent page and can take child pages.
package com.intellij.openapi.options.ex;

import com.intellij.openapi.options.Configurable;

public interface HierarchicalConfigurable extends Configurable {
  String getId();
  String getParentId();
  HierarchicalConfigurable addChild(Configurable configurable);
}
