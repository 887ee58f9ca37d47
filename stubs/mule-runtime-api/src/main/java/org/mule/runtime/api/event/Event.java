// Stand-in for outside code: the runtime API's event.
package org.mule.runtime.api.event;

import java.util.Map;
import java.util.Optional;

import org.mule.runtime.api.message.Error;
import org.mule.runtime.api.message.Message;
import org.mule.runtime.api.metadata.TypedValue;

public interface Event {

  Message getMessage();

  Map<String, TypedValue<?>> getVariables();

  Optional<Error> getError();
}
