// Stand-in for the platform's notification display types.
package com.intellij.notification;

public enum NotificationDisplayType {
    NONE, BALLOON, STICKY_BALLOON
}
