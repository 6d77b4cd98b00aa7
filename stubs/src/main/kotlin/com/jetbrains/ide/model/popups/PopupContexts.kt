// Stand-in for the generated protocol models of where the backend asks the frontend to show a popup.
package com.jetbrains.ide.model.popups

abstract class RdPopupWindowContextBase

/** At a frontend component, by its id. */
class RdFrontendComponentWindowContext(val id: String) : RdPopupWindowContextBase()

/** At an offset of the editor. */
class RdEditorOffsetPopupWindowContext(val editorOffset: Int) : RdPopupWindowContextBase()

/** At a point of the editor. */
class RdScreenPositionPopupWindowContext(val x: Int, val y: Int) : RdPopupWindowContextBase()
