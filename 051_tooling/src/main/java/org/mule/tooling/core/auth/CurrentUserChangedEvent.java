/*
 * Carries the user that became current and passes it to a listener's onCurrentUserChanged. The
 * user is null when LoginManager clears the active user.
 */
package org.mule.tooling.core.auth;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class CurrentUserChangedEvent implements IEvent<ICurrentUserChangedListener> {

    private AuthUser currentUser;

    public CurrentUserChangedEvent(AuthUser currentUser) {
        this.currentUser = currentUser;
    }

    @Override
    public EventType<ICurrentUserChangedListener> getAssociatedType() {
        return AuthenticationEventTypes.ON_CURRENT_USER_CHANGED;
    }

    @Override
    public void dispatch(ICurrentUserChangedListener handler) {
        handler.onCurrentUserChanged(currentUser);
    }
}
