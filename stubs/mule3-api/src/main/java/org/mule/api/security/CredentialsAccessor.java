// Stand-in for outside code: reads the credentials an encryption strategy works for.
package org.mule.api.security;

import org.mule.api.MuleEvent;

public interface CredentialsAccessor {

  Object getCredentials(MuleEvent event);

  void setCredentials(MuleEvent event, Object credentials);
}
