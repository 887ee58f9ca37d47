package org.mule.tooling.runtime.policy.config;

import java.util.ArrayList;
import java.util.List;

import org.mule.policies.model.Configuration;
import org.mule.policies.model.Policy;

/**
 * A policy built by the studio rather than read from a descriptor: its configuration is the list it is given.
 */
public class MulePolicy extends Policy {

  private List<Configuration> configuration = new ArrayList<Configuration>();

  public void setConfiguration(List<Configuration> configuration) {
    this.configuration = configuration;
  }

  @Override
  public List<Configuration> configuration() {
    return configuration;
  }
}
