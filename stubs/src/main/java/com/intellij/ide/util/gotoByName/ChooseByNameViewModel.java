// Stand-in for the platform's go-to popups as their item providers see them.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.project.Project;

public interface ChooseByNameViewModel {
  Project getProject();
  boolean isSearchInAnyPlace();
}
