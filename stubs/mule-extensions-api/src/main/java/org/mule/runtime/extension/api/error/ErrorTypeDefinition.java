// Stand-in for outside code: org.mule.runtime.extension.api.error.ErrorTypeDefinition (extension SDK / runtime API), members called here only.
package org.mule.runtime.extension.api.error;

import java.util.Optional;

public interface ErrorTypeDefinition<E extends Enum<E>> {

  default Optional<ErrorTypeDefinition<? extends Enum<?>>> getParent() {
    return Optional.empty();
  }

  String name();
}

