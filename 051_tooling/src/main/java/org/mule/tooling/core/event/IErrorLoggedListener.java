/*
 * Event-bus handler notified of logged errors, either as a message with a throwable or as a status
 * adapter.
 */
package org.mule.tooling.core.event;

import org.eclipse.ui.statushandlers.StatusAdapter;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IErrorLoggedListener extends IEventHandler {

    void onErrorLogged(String message, Throwable throwable);

    void onErrorLogged(StatusAdapter statusAdapter);
}
