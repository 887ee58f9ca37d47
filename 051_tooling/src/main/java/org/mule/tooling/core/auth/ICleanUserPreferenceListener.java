/*
 * Handler told which users are about to be removed from storage.
 */
package org.mule.tooling.core.auth;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface ICleanUserPreferenceListener extends IEventHandler {
    void onCleanUserPreference(AuthUser[] authUsers);
}
