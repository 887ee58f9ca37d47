// Stand-in for outside code: org.mule.runtime.extension.api.annotation.error.ErrorTypeProvider (extension SDK / runtime API), members called here only.
package org.mule.runtime.extension.api.annotation.error;

import java.util.Set;
import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

public interface ErrorTypeProvider {

  Set<ErrorTypeDefinition> getErrorTypes();
}

