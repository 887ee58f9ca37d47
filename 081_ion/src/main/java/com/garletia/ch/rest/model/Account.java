package com.garletia.ch.rest.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's CloudHub account: the environments it may deploy to and the id of the one it works in.
 */
public class Account {

  private String activeEnvironment;
  private List<Environment> environments = new ArrayList<Environment>();

  public String getActiveEnvironment() {
    return activeEnvironment;
  }

  public void setActiveEnvironment(String activeEnvironment) {
    this.activeEnvironment = activeEnvironment;
  }

  public List<Environment> getEnvironments() {
    return environments;
  }

  public void setEnvironments(List<Environment> environments) {
    this.environments = environments;
  }
}
