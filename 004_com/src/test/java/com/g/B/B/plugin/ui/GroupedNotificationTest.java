package com.g.B.B.plugin.ui;

import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationType;
import com.intellij.notification.NotificationsConfiguration;
import com.intellij.notification.impl.NotificationsConfigurationImpl;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

// LIC.J13: a grouped notification drops its own group's setting when its balloon hides.
class GroupedNotificationTest {

    @Test
    void hidingTheBalloonDropsTheGroupButNotTheDisplayGroup() {
        NotificationsConfiguration.getNotificationsConfiguration().register("licence.display", NotificationDisplayType.BALLOON);
        NotificationsConfiguration.getNotificationsConfiguration().register("licence.once", NotificationDisplayType.STICKY_BALLOON);

        GroupedNotification notification = new GroupedNotification("licence.display", "Licence", "Expires soon",
                NotificationType.WARNING, "licence.once");
        notification.hideBalloon();

        NotificationsConfigurationImpl configuration = NotificationsConfigurationImpl.getInstanceImpl();
        assertNull(configuration.getDisplayType("licence.once"));
        assertEquals(NotificationDisplayType.BALLOON, configuration.getDisplayType("licence.display"));
    }
}
