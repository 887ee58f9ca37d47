/*
 * Lists the snapshot update states; each state pairs a message for the user with a button label
 * and whether that button is enabled.
 */
package org.mule.tooling.ui.properties;

public enum SnapshotState {

    /**
     * UPDATED is the only state with a disabled button, and UNCHECKED has an empty user message.
     */
    FORCE_UPDATE("New snapshot is ready to apply", "Don't Apply", true), NEW_UPDATE("New snapshot published", "Update Snapshot", true), UNCHECKED("", "Check for Snapshot updates", true), UPDATED("You are up-to-date", "Update version", false);

    private String buttonMessage;
    private String userMessage;
    private boolean buttonEnabled;

    /**
     * The user message comes first here, although the fields list the button message first.
     */
    SnapshotState(String userMessage, String buttonMessage, boolean buttonEnabled) {

        this.buttonMessage = buttonMessage;
        this.userMessage = userMessage;
        this.buttonEnabled = buttonEnabled;
    }

    public boolean isButtonEnabled() {
        return buttonEnabled;
    }

    public String getButtonMessage() {
        return buttonMessage;
    }

    public String getUserMessage() {
        return userMessage;
    }
}
