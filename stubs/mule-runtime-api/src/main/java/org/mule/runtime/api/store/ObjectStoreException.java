// Stand-in for outside code: org.mule.runtime.api.store.ObjectStoreException.
package org.mule.runtime.api.store;

import org.mule.runtime.api.exception.MuleException;

public class ObjectStoreException extends MuleException {

  public ObjectStoreException(String message) {
    super(message);
  }

  public ObjectStoreException(String message, Throwable cause) {
    super(message, cause);
  }

  public ObjectStoreException(Throwable cause) {
    super(cause);
  }
}
