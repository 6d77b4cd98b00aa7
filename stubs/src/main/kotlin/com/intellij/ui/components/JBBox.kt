// Stand-in for the platform's box container.
package com.intellij.ui.components

import javax.swing.Box

open class JBBox(axis: Int) : Box(axis)
