// Stand-in for the platform's notification actions: an action with a text that runs a body.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import java.util.function.Supplier;

public abstract class NotificationAction extends AnAction {
    public static NotificationAction createSimple(Supplier<String> text, Runnable action) {
        return new NotificationAction() {
            {
                getTemplatePresentation().setText(text.get(), true);
            }

            @Override
            public void actionPerformed(AnActionEvent e) {
                action.run();
            }
        };
    }
}
