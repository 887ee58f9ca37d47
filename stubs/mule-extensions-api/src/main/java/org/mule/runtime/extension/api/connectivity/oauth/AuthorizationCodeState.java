// Stand-in for outside code: org.mule.runtime.extension.api.connectivity.oauth.AuthorizationCodeState (extension SDK / runtime API), members called here only.
package org.mule.runtime.extension.api.connectivity.oauth;

public interface AuthorizationCodeState extends org.mule.sdk.api.connectivity.oauth.OAuthState {

  String getAccessToken();

  String getResourceOwnerId();
}

