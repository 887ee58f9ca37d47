// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.module.tooling.api;

public interface ToolingServiceAware {

  void setToolingService(ToolingService toolingService);
}
