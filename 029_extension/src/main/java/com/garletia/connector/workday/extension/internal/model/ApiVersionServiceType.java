/*
 * Maps each service constant to a fixed name string that is set through the constructor and read
 * back by getServiceName. Resolver and operation classes pass these constants to their superclass
 * constructors to choose a service.
 */
package com.garletia.connector.workday.extension.internal.model;

/**
 * The Workday web services the connector calls. The service name is the path segment of the
 * service's endpoint and the key of its WSDL in WorkdayConnection.getWsdlDefinitions().
 */
public enum ApiVersionServiceType {

  /**
   * Inserting a constant anywhere in this list shifts the ordinal() value and values() position of
   * every constant after it.
   */
  ABSENCE_MANAGEMENT("Absence_Management"),
  ACADEMIC_ADVISING("Academic_Advising"),
  ACADEMIC_FOUNDATION("Academic_Foundation"),
  /**
   * Acronyms stay upper-case in the string, so this constant gives "ACA_Partner_Integrations" and
   * not a title-cased form; code that compares names must match the string exactly.
   */
  ACA_PARTNER_INTEGRATIONS("ACA_Partner_Integrations"),
  ADMISSIONS("Admissions"),
  ADOPTION("Adoption"),
  BENEFITS_ADMINISTRATION("Benefits_Administration"),
  CAMPUS_ENGAGEMENT("Campus_Engagement"),
  CASH_MANAGEMENT("Cash_Management"),
  COMPENSATION("Compensation"),
  COMPENSATION_REVIEW("Compensation_Review"),
  DRIVE("Drive"),
  DYNAMIC_DOCUMENT_GENERATION("Dynamic_Document_Generation"),
  EXTERNAL_INTEGRATIONS("External_Integrations"),
  FINANCIAL_AID("Financial_Aid"),
  FINANCIAL_MANAGEMENT("Financial_Management"),
  HUMAN_RESOURCES("Human_Resources"),
  IDENTITY_MANAGEMENT("Identity_Management"),
  INTEGRATIONS("Integrations"),
  INVENTORY("Inventory"),
  LEARNING("Learning"),
  METADATA_TRANSLATIONS("Metadata_Translations"),
  MOMENTS("Moments"),
  NOTIFICATION("Notification"),
  ORG_STUDIO("Org_Studio"),
  PAYROLL("Payroll"),
  PAYROLL_CAN("Payroll_CAN"),
  PAYROLL_FRA("Payroll_FRA"),
  PAYROLL_GBR("Payroll_GBR"),
  PAYROLL_INTERFACE("Payroll_Interface"),
  PERFORMANCE_MANAGEMENT("Performance_Management"),
  PROFESSIONAL_SERVICES_AUTOMATION("Professional_Services_Automation"),
  RECRUITING("Recruiting"),
  RESOURCE_MANAGEMENT("Resource_Management"),
  REVENUE_MANAGEMENT("Revenue_Management"),
  SCHEDULING("Scheduling"),
  SETTLEMENT_SERVICES("Settlement_Services"),
  STAFFING("Staffing"),
  STUDENT_CORE("Student_Core"),
  STUDENT_FINANCE("Student_Finance"),
  STUDENT_RECORDS("Student_Records"),
  STUDENT_RECRUITING("Student_Recruiting"),
  STUDENT_TRANSFER_CREDIT("Student_Transfer_Credit"),
  TALENT("Talent"),
  TENANT_DATA_TRANSLATION("Tenant_Data_Translation"),
  TIME_TRACKING("Time_Tracking"),
  WORKDAY_CONNECT("Workday_Connect"),
  WORKDAY_EXTENSIBILITY("Workday_Extensibility"),
  WORKFORCE_PLANNING("Workforce_Planning");

  /**
   * This field is final and assigned once for each constant, so a service's name cannot change
   * after the enum is initialized.
   */
  private final String serviceName;

  ApiVersionServiceType(String serviceName) {
    this.serviceName = serviceName;
  }

  /**
   * Returns the constructor's string exactly as written, with no case conversion; for example,
   * PAYROLL_CAN gives "Payroll_CAN" while name() gives "PAYROLL_CAN".
   */
  public String getServiceName() {
    return serviceName;
  }
}
