// Stand-in for the platform's fixes of inspection problems.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

public interface LocalQuickFix {
  default String getName() { return getFamilyName(); }
  String getFamilyName();
  void applyFix(Project project, ProblemDescriptor descriptor);
}
