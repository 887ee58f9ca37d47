/*
 * Credentials, a user name and a password, for a proxy that requires authentication.
 */
package org.mule.tooling.core.net;

public interface ProxyAuthentication {

  String getUser();

  String getPassword();

}
