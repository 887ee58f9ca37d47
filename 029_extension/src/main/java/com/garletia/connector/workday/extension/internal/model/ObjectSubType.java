package com.garletia.connector.workday.extension.internal.model;

/**
 * Record types the new-or-updated listener and the generic object operations work on. Each names
 * the service and Get operation that reads it, and the operations that create and change it.
 */
public enum ObjectSubType {

  WORKERS("Human_Resources", "Get_Workers", "Staffing", "Hire_Employee", "Human_Resources", "Change_Personal_Information"),
  JOB_REQUISITIONS("Recruiting", "Get_Job_Requisitions", "Recruiting", "Create_Job_Requisition", "Recruiting",
      "Edit_Job_Requisition");

  private final String service;
  private final String operation;
  private final String createService;
  private final String createOperation;
  private final String updateService;
  private final String updateOperation;

  ObjectSubType(String service, String operation, String createService, String createOperation, String updateService,
                String updateOperation) {
    this.service = service;
    this.operation = operation;
    this.createService = createService;
    this.createOperation = createOperation;
    this.updateService = updateService;
    this.updateOperation = updateOperation;
  }

  public String getService() {
    return service;
  }

  public String getOperation() {
    return operation;
  }

  public String getCreateService() {
    return createService;
  }

  public String getCreateOperation() {
    return createOperation;
  }

  public String getUpdateService() {
    return updateService;
  }

  public String getUpdateOperation() {
    return updateOperation;
  }
}
