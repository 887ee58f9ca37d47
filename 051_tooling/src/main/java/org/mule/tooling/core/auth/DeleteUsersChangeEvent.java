/*
 * Carries the stored users that are about to be removed and passes the array to each listener's
 * onCleanUserPreference. LoginManager fires it before deleting the stored keys.
 */
package org.mule.tooling.core.auth;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class DeleteUsersChangeEvent implements IEvent<ICleanUserPreferenceListener> {

    AuthUser[] authUsers;

    public DeleteUsersChangeEvent(AuthUser[] authUsers) {
        this.authUsers = authUsers;
    }

    @Override
    public EventType<ICleanUserPreferenceListener> getAssociatedType() {
        return AuthenticationEventTypes.DELETE_ALL_AUTH_USERS;
    }

    @Override
    public void dispatch(ICleanUserPreferenceListener handler) {
        handler.onCleanUserPreference(authUsers);
    }
}
