// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.healthcheck;

public interface HealthCheckValidator {

  ReadyStatus ready();
}
