// Stand-in for the platform's dialog validations: checks of a field's text that answer the error to show (or none).
package com.intellij.openapi.ui.validation

import com.intellij.openapi.ui.ValidationInfo

/** A check of a dialog's state: the problem to show, or null when all is well. */
fun interface DialogValidation {
  fun validate(): ValidationInfo?

  /** A check that needs a value (usually a getter of a field's text) to become a [DialogValidation]. */
  fun interface WithParameter<T> {
    fun curry(parameter: T): DialogValidation
  }

  /** A check that needs two values. */
  fun interface WithTwoParameters<T1, T2> {
    fun curry(parameter: T1): WithParameter<T2>
  }
}

/** Fails with [message] when [isNotValid] holds for the text. */
fun validationErrorIf(message: String, isNotValid: (String) -> Boolean): DialogValidation.WithParameter<() -> String> =
  validationErrorFor { text -> if (isNotValid(text)) message else null }

/** Fails with the message [getMessage] answers for the text (none: valid). */
fun validationErrorFor(getMessage: (String) -> String?): DialogValidation.WithParameter<() -> String> =
  DialogValidation.WithParameter { getText -> DialogValidation { getMessage(getText())?.let { ValidationInfo(it) } } }

/** The same with one more value given first. */
fun <T> validationErrorFor(getMessage: (T, String) -> String?): DialogValidation.WithTwoParameters<T, () -> String> =
  DialogValidation.WithTwoParameters { first -> validationErrorFor { text: String -> getMessage(first, text) } }

/** Both checks, the first one's problem first. */
infix fun <T> DialogValidation.WithParameter<T>.and(other: DialogValidation.WithParameter<T>): DialogValidation.WithParameter<T> =
  DialogValidation.WithParameter { parameter ->
    val a = this.curry(parameter)
    val b = other.curry(parameter)
    DialogValidation { a.validate() ?: b.validate() }
  }
