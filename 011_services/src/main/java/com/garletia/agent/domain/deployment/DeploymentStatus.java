package com.garletia.agent.domain.deployment;

/**
 * The deployment states of an application or a domain, as the agent reports them.
 */
public enum DeploymentStatus {
  DEPLOYMENT_STARTED, CONTEXT_CREATED, CONTEXT_INITIALISED, DEPLOYED, DEPLOYMENT_FAILED, UNDEPLOYING, UNDEPLOYED,
  UNDEPLOYMENT_FAILED, STARTED, STOPPED
}
