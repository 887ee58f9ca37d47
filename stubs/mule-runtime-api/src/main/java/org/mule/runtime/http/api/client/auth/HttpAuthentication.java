// Stand-in for outside code: org.mule.runtime.http.api.client.auth.HttpAuthentication, with the members its callers use.
package org.mule.runtime.http.api.client.auth;

/** Credentials the client sends with a request; only basic authentication is held here. */
public interface HttpAuthentication {

  String getUsername();

  String getPassword();

  static HttpAuthentication basic(String username, String password) {
    return new HttpAuthentication() {

      @Override
      public String getUsername() {
        return username;
      }

      @Override
      public String getPassword() {
        return password;
      }
    };
  }
}
