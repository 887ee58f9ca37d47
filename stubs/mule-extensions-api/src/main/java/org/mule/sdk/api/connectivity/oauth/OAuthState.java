// Stand-in for outside code: org.mule.sdk.api.connectivity.oauth.OAuthState.
package org.mule.sdk.api.connectivity.oauth;

/** What an OAuth dance leaves: the access token. */
public interface OAuthState {

  String getAccessToken();
}
