// Stand-in for outside code: the runtime API's message.
package org.mule.runtime.api.message;

import org.mule.runtime.api.metadata.TypedValue;

public interface Message {

  <T> TypedValue<T> getPayload();

  <T> TypedValue<T> getAttributes();
}
