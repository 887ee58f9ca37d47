/*
 * Pairs a message with a runnable offered alongside a release note item.
 */
package org.mule.tooling.update.whatsnew;

public interface OptInAction {
    String getMessage();
    Runnable getActionClass();
}
