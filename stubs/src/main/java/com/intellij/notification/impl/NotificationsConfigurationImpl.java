// Stand-in for the platform's notification group settings: kept in memory for the life of this host.
package com.intellij.notification.impl;

import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationsConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationsConfigurationImpl extends NotificationsConfiguration {
    private static final NotificationsConfigurationImpl INSTANCE = new NotificationsConfigurationImpl();
    private final Map<String, NotificationDisplayType> groups = new ConcurrentHashMap<>();

    public static NotificationsConfigurationImpl getInstanceImpl() {
        return INSTANCE;
    }

    @Override
    public void register(String groupId, NotificationDisplayType displayType) {
        groups.put(groupId, displayType);
    }

    public NotificationDisplayType getDisplayType(String groupId) {
        return groups.get(groupId);
    }

    public static void remove(String... groupIds) {
        for (String groupId : groupIds) {
            INSTANCE.groups.remove(groupId);
        }
    }
}
