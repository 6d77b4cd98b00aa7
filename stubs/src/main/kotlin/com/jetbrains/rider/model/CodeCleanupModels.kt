// Stand-in for the generated protocol models of the backend's code cleanup and formatter, answered and set by the stand-in backend (a test).
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.ViewableSet

/** How a cleanup ended. */
sealed class CodeCleanupResult
class Success : CodeCleanupResult() {
  override fun toString(): String = "Success"
}
class Error(val errorMessage: String) : CodeCleanupResult() {
  override fun toString(): String = "Error($errorMessage)"
}

/** A cleanup profile of the backend. */
class ProfileDescriptor(val id: String, val fullName: String, val shortName: String, val description: String?,
                        val ideaProfileContent: String, val group: String, val isDefault: Boolean) {
  override fun toString(): String = fullName
}

/** One line of a profile's description: what it does, whether it is on, and the id of its step. */
class CleanupProfileItem(val description: String, val enabled: Boolean, val id: String = description) {
  override fun toString(): String = description
}

class CleanupProfileModel(val name: String, val items: List<CleanupProfileItem>)

/** Files (by project model id) and the ranges of them to clean up. */
class RdRangedCodeCleanupItem(val projectModelId: Int, val ranges: List<Pair<Int, Int>>)

class RdCodeCleanupRequest(val items: List<RdRangedCodeCleanupItem>, val profileId: String, val customProfiles: List<String>, val onlyChanges: Boolean)

class CodeCleanupModel {
  val runCleanup = RdCall<RdCodeCleanupRequest, CodeCleanupResult>("runCleanup")
  val getProfiles = RdCall<Boolean, List<ProfileDescriptor>>("getProfiles")
  val getProfileDescription = RdCall<String, CleanupProfileModel>("getProfileDescription")
  /** Documents kept in step with the frontend while a cleanup runs. */
  val documentsToBindDuringCleanup = ViewableSet<Int>()
}

val Solution.codeCleanupModel: CodeCleanupModel
  get() = getOrCreateExtension(CodeCleanupModel::class.java) { CodeCleanupModel() }

class RdIndentSettings(val useTabs: Boolean, val indentSize: Int, val tabSize: Int)

class FormatterModel {
  val getIndentSettings = RdCall<Int, RdIndentSettings>("getIndentSettings")
}

val Solution.formatterModel: FormatterModel
  get() = getOrCreateExtension(FormatterModel::class.java) { FormatterModel() }
