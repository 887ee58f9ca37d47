// Stand-in for outside code: org.mule.runtime.extension.api.runtime.source.SourceCallbackContext, with the members its callers use.
package org.mule.runtime.extension.api.runtime.source;

import java.io.Serializable;
import java.util.Optional;

public interface SourceCallbackContext {

  boolean hasVariable(String name);

  <T> Optional<T> getVariable(String name);

  void addVariable(String name, Object value);
}
