/*
 * Basic authentication whose realm check can be switched off. Built with ANY_REALM, it answers a
 * challenge from any realm, and otherwise only from its own realm. The scheme type is compared
 * ignoring case, and the URI must still match.
 */
package org.mule.extension.salesforce.internal.service.streaming.transport;

import java.net.URI;

import org.eclipse.jetty.client.util.BasicAuthentication;

public class CustomBasicAuthentication extends BasicAuthentication {

  public static final String ANY_REALM = "<<ANY_REALM>>";

  public CustomBasicAuthentication(URI uri, String realm, String user, String password) {
    super(uri, realm, user, password);
  }


  @Override
  public boolean matches(String type, URI uri, String realm) {

    if (!getType().equalsIgnoreCase(type)) {
      return false;
    }

    if (!(getRealm().equals(ANY_REALM) || getRealm().equals(realm))) {
      return false;
    }

    return matchesURI(getURI(), uri);
  }
}
