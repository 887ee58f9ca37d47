package com.garletia.ch.rest.model;

/**
 * A request to bring an application to a state.
 */
public class ApplicationStatusChange {

  public enum DesiredApplicationStatus {
    START, STOP
  }

  private DesiredApplicationStatus status;

  public ApplicationStatusChange() {}

  public ApplicationStatusChange(DesiredApplicationStatus status) {
    this.status = status;
  }

  public DesiredApplicationStatus getStatus() {
    return status;
  }
}
