// Stand-in for the platform's GlobalOptionsApplicabilityFilter: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.application.options

class GlobalOptionsApplicabilityFilter : OptionsApplicabilityFilter
