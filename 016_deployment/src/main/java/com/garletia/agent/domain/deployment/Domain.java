package com.garletia.agent.domain.deployment;

import java.util.ArrayList;
import java.util.List;

/**
 * A domain of the runtime as the agent reports it, with the applications deployed in it.
 */
public class Domain {

  private final String name;
  private List<Application> applications = new ArrayList<>();

  public Domain(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public List<Application> getApplications() {
    return applications;
  }

  public void setApplications(List<Application> applications) {
    this.applications = applications;
  }
}
