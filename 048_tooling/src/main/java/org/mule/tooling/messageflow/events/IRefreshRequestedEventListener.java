/*
 * Callback contract for refresh requests; it receives the message flow editor to refresh.
 */
package org.mule.tooling.messageflow.events;

import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IRefreshRequestedEventListener extends IEventHandler{

    void onRefreshRequested(MessageFlowEditor editor);
}
