/*
 * Preference keys for the stored users, the active user id, its token and the token expiration.
 */
package org.mule.tooling.core.auth;

public interface IAuthenticationConstants {

    String CURRENT_USER = "current.user";
    String CURRENT_TOKEN = "current.token";
    String AUTHENTICATED_USERS = "authenticated.users";
    String EXPIRATION_TOKEN_TIME = "expiration.time";
}
