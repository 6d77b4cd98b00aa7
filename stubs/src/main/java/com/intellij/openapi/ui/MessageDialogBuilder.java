// Stand-in for the platform's message dialog builder: the message is printed and the default button is the answer.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.util.Arrays;

public class MessageDialogBuilder {
    public static class Message {
        private final String title;
        private final String message;
        private String[] buttons = new String[0];
        private String defaultButton;

        public Message(String title, String message) {
            this.title = title;
            this.message = message;
        }

        public Message buttons(String... buttons) {
            this.buttons = buttons;
            return this;
        }

        public Message defaultButton(String defaultButton) {
            this.defaultButton = defaultButton;
            return this;
        }

        public String show(Object project, Component parent) {
            Messages.showDialog(parent, message, title, buttons, Math.max(0, Arrays.asList(buttons).indexOf(defaultButton)), null);
            return defaultButton != null ? defaultButton : buttons.length > 0 ? buttons[0] : null;
        }
    }

    /** A yes/no question; the host answers it with its default, no. */
    public static YesNo yesNo(String title, String message) { return new YesNo(title, message); }

    public static class YesNo {
        private final String title;
        private final String message;
        private String yesText = "Yes";
        private String noText = "No";
        public YesNo(String title, String message) { this.title = title; this.message = message; }
        public YesNo yesText(String text) { yesText = text; return this; }
        public YesNo noText(String text) { noText = text; return this; }
        public boolean ask(Object projectOrComponent) {
            int answer = Messages.showDialog((Component)null, message, title, new String[]{yesText, noText}, 1, null);
            return answer == 0;
        }
    }
}
