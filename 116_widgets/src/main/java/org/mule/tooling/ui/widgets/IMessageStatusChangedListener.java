/*
 * Callback that receives the new MessageStatus together with its message text.
 */
package org.mule.tooling.ui.widgets;

public interface IMessageStatusChangedListener {

    public void statusChanged(MessageStatus newStatus, String message);
}
