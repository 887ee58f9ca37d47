package com.garletia.ch.rest.model;

/**
 * An environment of the account's organization (for example Sandbox or Production).
 */
public class Environment {

  private String id;
  private String name;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
