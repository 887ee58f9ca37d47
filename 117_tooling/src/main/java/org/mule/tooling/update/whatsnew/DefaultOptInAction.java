/*
 * Pairs a fixed message with a runnable as the opt-in choice for one release note item; neither
 * argument is checked, so a null stays null.
 */
package org.mule.tooling.update.whatsnew;

public class DefaultOptInAction implements OptInAction {

    private final String message;
    private final Runnable actionClass;

    public DefaultOptInAction(String message, Runnable actionClass) {
        this.message = message;
        this.actionClass = actionClass;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public Runnable getActionClass() {
        return actionClass;
    }
}
