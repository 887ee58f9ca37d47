// Stand-in for outside code: org.mule.runtime.extension.api.values.ValueProvider, with the members its callers use.
package org.mule.runtime.extension.api.values;

import java.util.Set;

import org.mule.runtime.api.value.Value;

public interface ValueProvider {

  Set<Value> resolve() throws ValueResolvingException;

  default String getId() {
    return getClass().getName();
  }
}
