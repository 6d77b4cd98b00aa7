// Stand-in for the platform's IDE message bundle: texts from messages/IdeBundle.properties on the class path.
package com.intellij.ide

import com.intellij.DynamicBundle

object IdeBundle : DynamicBundle(IdeBundle::class.java, "messages.IdeBundle") {
  @JvmStatic fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
