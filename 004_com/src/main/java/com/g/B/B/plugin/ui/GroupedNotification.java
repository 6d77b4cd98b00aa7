/*
 * An IntelliJ notification that carries its own group id and removes that group from the platform
 * notifications configuration whenever its balloon is hidden.
 */
package com.g.B.B.plugin.ui;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.impl.NotificationsConfigurationImpl;

class GroupedNotification extends Notification {

	/**
	 * Key given to the configuration removal, kept separate from the display id passed to the
	 * superclass.
	 */
	final String groupId;
	
	GroupedNotification(final String groupDisplayId, final String title, final String content,
				final NotificationType type, final String groupId) {
		super(groupDisplayId, title, content, type);
		this.groupId = groupId;
	}

	@Override
	public void hideBalloon() {
		// Using finally means the removal still runs if hiding the balloon throws.
		try {
			super.hideBalloon();
		} finally {
			// Drop the notification group from the configuration once the balloon is hidden.
			NotificationsConfigurationImpl.remove(groupId);
		}
	}
	
}
