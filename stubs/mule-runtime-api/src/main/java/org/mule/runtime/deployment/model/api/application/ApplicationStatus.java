// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.deployment.model.api.application;

public enum ApplicationStatus {
  CREATED, INITIALISED, STARTED, STOPPED, DEPLOYMENT_FAILED, DESTROYED
}
