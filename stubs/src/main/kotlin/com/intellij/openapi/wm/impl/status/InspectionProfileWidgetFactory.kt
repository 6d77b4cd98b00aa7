// Stand-in for the platform's InspectionProfileWidgetFactory: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.openapi.wm.impl.status

class InspectionProfileWidgetFactory
