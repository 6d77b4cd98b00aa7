/*
 * Builds dialog validators for name and directory text fields. Each validator reads the field text
 * through a supplier and yields an error message, or null when the text passes. CHECK_NAME and
 * CHECK_DIRECTORY combine the non-empty check with the character check or the absolute-path check
 * using and.
 */
package com.jetbrains.rider.projectView.projectTemplates.utils

import com.intellij.openapi.ui.validation.DialogValidation
import com.intellij.openapi.ui.validation.and
import com.intellij.openapi.ui.validation.validationErrorFor
import com.intellij.openapi.ui.validation.validationErrorIf
import com.intellij.ui.UIBundle
import com.intellij.util.PathUtilRt
import com.jetbrains.rider.usages.RiderProjectViewBundle
import java.io.IOException
import java.nio.file.InvalidPathException
import java.nio.file.Path
import java.util.regex.Pattern

/**
 * The first character must be a letter, digit or underscore; later ones may also be dots, hyphens
 * or spaces. For example "My.App-1" matches, while ".hidden" and "-x" do not.
 */
private const val FILENAME_PATTERN = "^[\\p{L}\\d_][\\p{L}\\d.\\-_ ]*$"

val CHECK_NON_EMPTY: DialogValidation.WithParameter<() -> String> =
  validationErrorIf(UIBundle.message("kotlin.dsl.validation.missing.value")) {
    it.isEmpty()
  }

val CHECK_NO_INVALID_CHARACTERS: DialogValidation.WithParameter<() -> String> =
  validationErrorIf(RiderProjectViewBundle.message("NewProjectDialog.ProjectTemplateGeneratorBase.name.contains.invalid.characters")) {
    // The name is rejected unless both the pattern and PathUtilRt accept it.
    !Pattern.matches(FILENAME_PATTERN, it) || !PathUtilRt.isValidFileName(it, false)
  }

val CHECK_PATH: DialogValidation.WithTwoParameters<Boolean, () -> String> =
  validationErrorFor { checkForProject, text ->
    try {
      val path = Path.of(text)
      val target = path.toFile()
      // Only existence is tested, so an existing file or directory both give the error. The
      // message receives 0 for a project check or 1 otherwise, along with the target's name.
      if (target.exists())
        RiderProjectViewBundle.message(
          "NewProjectDialog.ProjectTemplateGeneratorBase.directory.already.exists.error",
          if(checkForProject) 0 else 1, target.name)
      else
        null
    }
    catch (e: InvalidPathException) {
      // Text that cannot form a path reports the exception message as the validation error.
      e.message
    }
    catch (e: IOException) {
      e.message
    }
  }

val CHECK_ABSOLUTE_PATH: DialogValidation.WithParameter<() -> String> =
  validationErrorFor { text ->
    try {
      val path = Path.of(text)
      val target = path.toFile()
      // Relative text such as "foo/bar" is rejected.
      if (!target.isAbsolute)
        RiderProjectViewBundle.message("please.specify.an.absolute.path")
      else
        null
    }
    catch (e: InvalidPathException) {
      e.message
    }
    catch (e: IOException) {
      e.message
    }
  }

val CHECK_NAME: DialogValidation.WithParameter<() -> String> =
  (CHECK_NON_EMPTY and
     CHECK_NO_INVALID_CHARACTERS)

val CHECK_DIRECTORY: DialogValidation.WithParameter<() -> String> =
  (CHECK_NON_EMPTY and
    CHECK_ABSOLUTE_PATH)
