package com.garletia.connector.workday.extension.internal.model;

/**
 * Object types the modified-objects listener watches, each read through one Get operation of one
 * Workday service.
 */
public enum ObjectType {

  JOB_PROFILES("Human_Resources", "Get_Job_Profiles"),
  WORKERS("Human_Resources", "Get_Workers"),
  POSITIONS("Staffing", "Get_Positions"),
  EVERGREEN_REQUISITIONS("Recruiting", "Get_Evergreen_Requisitions"),
  JOB_REQUISITIONS("Recruiting", "Get_Job_Requisitions");

  private final String service;
  private final String operation;

  ObjectType(String service, String operation) {
    this.service = service;
    this.operation = operation;
  }

  public String getService() {
    return service;
  }

  public String getOperation() {
    return operation;
  }
}
