/*
 * Callback told the resulting status and its message after each status update.
 */
package org.mule.tooling.properties.widget;

public interface IMessageStatusChangedListener {
    public void statusChanged(MessageStatus status, String message);
}
