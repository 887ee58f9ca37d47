package org.mule.tooling.core.auth;

import org.mule.tooling.utils.eventbus.IEventHandler;

/**
 * Event handler listener to notify when the platform address is changed
 */

public interface IOnPremStatusChanged extends IEventHandler {
    void onCurrentUrlChanged(boolean status, String newUrl);
}
