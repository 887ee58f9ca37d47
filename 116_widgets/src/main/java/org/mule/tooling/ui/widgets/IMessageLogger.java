package org.mule.tooling.ui.widgets;

import java.util.List;

/**
 * Status line for validation messages. A message names where it applies (its location), and a
 * GoToIssueHandler takes the user there.
 */
public interface IMessageLogger {

    public void addMessage(ValidationMessage message);

    public void removeMessage(ValidationMessage message);

    public void setMessages(List<ValidationMessage> messages);

    public void setGoToHandler(GoToIssueHandler handler);

    public String getText();

    public enum ValidationMessageSeverity {
        ERROR,
        WARNING,
        INFO
    }

    /**
     * A message with its severity and the location it refers to, e.g. "Advanced/timeout".
     */
    public class ValidationMessage {

        private final String message;
        private final ValidationMessageSeverity severity;
        private final String location;

        public ValidationMessage(String message, ValidationMessageSeverity severity, String location) {
            this.message = message;
            this.severity = severity;
            this.location = location;
        }

        public String getMessage() {
            return message;
        }

        public ValidationMessageSeverity getSeverity() {
            return severity;
        }

        public String getLocation() {
            return location;
        }
    }

    /**
     * Navigates to the location of a message.
     */
    public interface GoToIssueHandler {

        void goTo(String location);
    }
}
