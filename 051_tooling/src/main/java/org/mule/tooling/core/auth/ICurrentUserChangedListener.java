/*
 * Handler told of the new current user, or of null once the user is cleared.
 */
package org.mule.tooling.core.auth;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface ICurrentUserChangedListener extends IEventHandler {

    void onCurrentUserChanged(AuthUser user);
}
