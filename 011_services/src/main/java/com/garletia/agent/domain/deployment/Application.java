package com.garletia.agent.domain.deployment;

/**
 * An application of the runtime as the agent reports it.
 */
public class Application {

  private String name;
  private DeploymentStatus status;

  public Application() {}

  public Application(String name, DeploymentStatus status) {
    this.name = name;
    this.status = status;
  }

  public String getName() {
    return name;
  }

  public DeploymentStatus getStatus() {
    return status;
  }
}
