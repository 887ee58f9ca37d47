package com.garletia.agent.domain.deployment;

/**
 * Tells the handlers how a domain's deployment went, with a message on failures.
 */
public class DomainMuleDeploymentNotification {

  private final Domain domain;
  private final DeploymentStatus status;
  private final String message;

  public DomainMuleDeploymentNotification(Domain domain, DeploymentStatus status, String message) {
    this.domain = domain;
    this.status = status;
    this.message = message;
  }

  public Domain getDomain() {
    return domain;
  }

  public DeploymentStatus getStatus() {
    return status;
  }

  public String getMessage() {
    return message;
  }
}
