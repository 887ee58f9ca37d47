// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.healthcheck;

import java.util.Optional;

public interface ReadyStatus {

  boolean isReady();

  Optional<String> statusDescription();
}
