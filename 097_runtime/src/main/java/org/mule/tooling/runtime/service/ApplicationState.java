/*
 * Lifecycle states an application reports, including a failed deployment.
 */
package org.mule.tooling.runtime.service;

public enum ApplicationState {
    DEPLOYMENT_FAILED, CREATED, INITIALISED, STARTED, STOPPED, DESTROYED
}
