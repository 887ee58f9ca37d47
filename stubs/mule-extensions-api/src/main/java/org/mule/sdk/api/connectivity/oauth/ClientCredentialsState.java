// Stand-in for outside code: org.mule.sdk.api.connectivity.oauth.ClientCredentialsState.
package org.mule.sdk.api.connectivity.oauth;

/** State of a client-credentials grant. */
public interface ClientCredentialsState extends OAuthState {
}
