// Stand-in for the platform's markers of action texts for localization; they change nothing.
package com.intellij.openapi.util

object NlsActions {
  @Retention(AnnotationRetention.SOURCE) @Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.LOCAL_VARIABLE) annotation class ActionText
}
