/*
 * Builds the commit-dialog option that turns code cleanup before commit on or off and, for
 * non-default projects, adds a link for choosing the cleanup profile. Clicking the link calls
 * showProfilePopup, which fetches profiles from the backend cleanup service off the UI thread and
 * shows a menu built by buildProfileChooser. Picking an entry stores the profile id and calls
 * updateLinkText, which relabels the link with the current profile's short name. All asynchronous
 * work is launched on the project's lifetime.
 */
package com.jetbrains.rider.actions.impl

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.launchBackground
import com.intellij.openapi.rd.util.launchOnUiAllowInlining
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.rd.util.startBackgroundAsync
import com.intellij.openapi.rd.util.withUiContext
import com.intellij.openapi.ui.JBPopupMenu
import com.intellij.openapi.vcs.VcsBundle
import com.intellij.openapi.vcs.VcsConfiguration
import com.intellij.openapi.vcs.changes.ui.BooleanCommitOption
import com.intellij.openapi.vcs.changes.ui.BooleanCommitOption.LinkContext
import com.intellij.openapi.vcs.checkin.CheckinHandler
import com.intellij.openapi.vcs.ui.RefreshableOnComponent
import com.intellij.ui.components.labels.LinkLabel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rider.actions.impl.cleanup.RiderCleanupOptions
import com.jetbrains.rider.actions.impl.cleanup.getBackendCodeCleanupService
import com.jetbrains.rider.model.ProfileDescriptor
import java.time.Duration

class RiderCommitCleanupProfileOption(
    val project: Project,
    private val vcsConfiguration: VcsConfiguration,
    val riderCleanupOptions: RiderCleanupOptions
) {

    fun build(checkinHandler: CheckinHandler?): RefreshableOnComponent {
        // The default project gets only the plain checkbox, with no profile link.
        if (project.isDefault) {
            return BooleanCommitOption.create(
                project, checkinHandler, true,
                VcsBundle.message("before.checkin.cleanup.code"),
                vcsConfiguration::CHECK_CODE_CLEANUP_BEFORE_PROJECT_COMMIT
            )
        }
        else {
            val component = BooleanCommitOption.createLink(project, checkinHandler, true,
                VcsBundle.message("before.checkin.cleanup.code"),
                vcsConfiguration::CHECK_CODE_CLEANUP_BEFORE_PROJECT_COMMIT,
                VcsBundle.message("before.checkin.options.check.smells.choose.profile"),
                { sourceLink, linkContext -> showProfilePopup(sourceLink!!, linkContext!!) })
            // updateLinkText needs a LinkContext to relabel the link; otherwise an error is
            // logged, the label keeps its initial text, and the component is still returned.
            if (component is LinkContext) {
                updateLinkText(component)
            }
            else {
                Logger.getInstance(RiderCommitCleanupProfileOption::class.java).error("Expected $component to implement BooleanCommitOption.LinkContext.")
            }
            return component
        }
    }

    private fun showProfilePopup(sourceLink: LinkLabel<LinkContext>, linkContext: LinkContext) {
        // The backend call runs in the background; only showing the popup switches to the UI
        // context.
        project.lifetime.launchBackground {
            val profiles = project.getBackendCodeCleanupService().getCodeCleanupProfiles(false)
            val group = buildProfileChooser(profiles, linkContext)
            withUiContext {
                JBPopupMenu.showBelow(sourceLink, "CodeInspection", group);
            }
        }
    }

    private suspend fun buildProfileChooser(
        profiles: Array<ProfileDescriptor>,
        linkContext: LinkContext
    ): DefaultActionGroup {
        val group = DefaultActionGroup()
        // Read once per popup. The entry whose fullName matches it gets the check icon, while
        // choosing an entry stores the profile id.
        val descriptor = riderCleanupOptions.getCommitCleanupProfile(project)
        for (profile in profiles) {
            group.add(object : AnAction() {

                init {
                    templatePresentation.setText(profile.fullName, false)
                    templatePresentation.icon = if (descriptor.fullName == profile.fullName) AllIcons.Actions.Checked else null
                }
                override fun actionPerformed(e: AnActionEvent) {
                    riderCleanupOptions.setCommitCleanupProfile(profile.id)
                    // Relabels the link so the dialog shows the newly chosen profile.
                    updateLinkText(linkContext)
                }
            })
        }
        return group
    }

    fun updateLinkText(linkContext: LinkContext) {
        // The lookup starts in the background at once, so the UI coroutine below can check whether
        // it has already finished.
        val deferred = project.lifetime.startBackgroundAsync {
            riderCleanupOptions.getCommitCleanupProfile(project)
        }

        project.lifetime.launchOnUiAllowInlining {

            // Spin briefly so the text can be set right away when the profile is already known
            val timeSynchronouslyMs = Duration.ofMillis(100).toNanos()
            var count = 0L
            var completed = false
            val start = System.nanoTime()
            while (true) {
                if (deferred.isCompleted) {
                    completed = true
                    break
                }
                if (!Lifetime.Eternal.isAlive || System.nanoTime() - start > timeSynchronouslyMs) {
                    break
                }

                // The first 100 passes only yield. After that, the sleep is count / 100
                // milliseconds, so it grows the longer the wait lasts: count 250 sleeps 2 ms.
                if (count++ < 100) {
                    Thread.yield()
                } else {
                    Thread.sleep(count / 100)
                }
            }

            // If the value arrived within the window, getCompleted reads it without suspending.
            // Otherwise await suspends this UI coroutine until the lookup finishes, rather than
            // blocking the UI thread any longer.
            val profile = if (completed) deferred.getCompleted() else deferred.await()
            linkContext.update(VcsBundle.message("before.checkin.cleanup.code.profile", profile.shortName))
        }
    }
}
