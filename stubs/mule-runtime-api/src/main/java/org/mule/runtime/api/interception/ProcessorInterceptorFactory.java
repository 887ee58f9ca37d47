// Stand-in for outside code: gives the runtime an interceptor for each processor it applies to.
package org.mule.runtime.api.interception;

import org.mule.runtime.api.component.location.ComponentLocation;

public interface ProcessorInterceptorFactory {

  default boolean intercept(ComponentLocation location) {
    return true;
  }

  ProcessorInterceptor get();
}
