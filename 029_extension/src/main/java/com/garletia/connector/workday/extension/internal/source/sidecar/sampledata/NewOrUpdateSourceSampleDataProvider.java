/*
 * Builds sample output for a source that reports new or updated objects, choosing between a worker
 * and a job requisition setup by the configured object type. getSample turns the objectType
 * parameter into an ObjectSubType, picks a matching pair of constants (an XML request template and
 * a DataWeave script that flattens its response), and passes them with the subtype's service and
 * operation to the inherited getSample. The two choices test the same condition, so a request and
 * its script always come from the same object kind. Each request asks for Count 1 on Page 1, so
 * the sample is built from a single record.
 */
package com.garletia.connector.workday.extension.internal.source.sidecar.sampledata;

import com.garletia.connector.workday.extension.internal.model.ObjectSubType;

import java.io.InputStream;

import org.mule.sdk.api.annotation.param.Parameter;
import org.mule.sdk.api.data.sample.SampleDataException;
import org.mule.sdk.api.runtime.operation.Result;

public class NewOrUpdateSourceSampleDataProvider extends AbstractSampleDataProvider {

  /**
   * Must equal the exact name of an ObjectSubType constant, because getSample resolves it with
   * Enum.valueOf, which is case-sensitive; a name that matches no constant throws
   * IllegalArgumentException, and null throws NullPointerException, before any request is chosen.
   */
  @Parameter
  private String objectType;

  /**
   * Get_Workers request template for WORKERS. The %s in bsvc:version is a String.format
   * placeholder that nothing in this class fills, so the text must be formatted with a version
   * before it is valid to send. The Response_Group turns on the reference, personal, employment
   * and management chain groups, which are the branches GET_WORKER_DETAILS_SCRIPT reads; turning
   * one off would leave the matching output fields empty.
   */
  private final static String workersSampleDataRequest = "<bsvc:Get_Workers_Request xmlns:bsvc=\"urn:com.workday/bsvc\" bsvc:version=\"%s\">\n"
      + "  <bsvc:Response_Filter>\n"
      + "     <bsvc:Count>1</bsvc:Count>\n"
      + "     <bsvc:Page>1</bsvc:Page>\n"
      + "  </bsvc:Response_Filter>\n"
      + "   <bsvc:Response_Group>\n"
      + "       <bsvc:Include_Reference>true</bsvc:Include_Reference>\n"
      + "       <bsvc:Include_Personal_Information>true</bsvc:Include_Personal_Information>\n"
      + "       <bsvc:Include_Employment_Information>true</bsvc:Include_Employment_Information>\n"
      + "       <bsvc:Include_Management_Chain_Data>true</bsvc:Include_Management_Chain_Data>\n"
      + "   </bsvc:Response_Group> \n"
      + "</bsvc:Get_Workers_Request>";

  /**
   * Get_Job_Requisitions request template, used for every subtype other than WORKERS. It has the
   * same unfilled %s version placeholder and the same one-record filter. The included groups
   * (restrictions, definition, qualifications, attachments, organizations, roles) feed the
   * Hiring_Requirement_Data, Qualification_Data, Role_Assignment_Data and attachment paths read by
   * GET_JOB_REQUISITIONS_DETAILS_SCRIPT.
   */
  private static final String jobRequisitionsSampleDataRequest = "<bsvc:Get_Job_Requisitions_Request xmlns:bsvc=\"urn:com.workday/bsvc\" bsvc:version=\"%s\">\n"
      + "  <bsvc:Response_Filter>\n"
      + "     <bsvc:Count>1</bsvc:Count>\n"
      + "     <bsvc:Page>1</bsvc:Page>\n"
      + "  </bsvc:Response_Filter>\n"
      + " <bsvc:Response_Group>\n"
      + "    <bsvc:Include_Reference>true</bsvc:Include_Reference>\n"
      + "    <bsvc:Include_Job_Requisition_Restrictions_Data>true</bsvc:Include_Job_Requisition_Restrictions_Data>\n"
      + "    <bsvc:Include_Job_Requisition_Definition_Data>true</bsvc:Include_Job_Requisition_Definition_Data>\n"
      + "    <bsvc:Include_Qualifications>true</bsvc:Include_Qualifications>\n"
      + "    <bsvc:Include_Job_Requisition_Attachments>true</bsvc:Include_Job_Requisition_Attachments>\n"
      + "    <bsvc:Include_Organizations>true</bsvc:Include_Organizations>\n"
      + "    <bsvc:Include_Roles>true</bsvc:Include_Roles>\n"
      + " </bsvc:Response_Group>\n"
      + "</bsvc:Get_Job_Requisitions_Request>";

  /**
   * DataWeave 2.0 script that maps a Get_Job_Requisitions_Response into one flat Job_Requisition
   * XML element, written with no XML declaration and no indentation. Every field reads a fixed
   * path under Response_Data.Job_Requisition. Reference fields use the multi-value selector *wd#ID
   * with the filter type == "WID", so that out of several ID elements under one reference only
   * those with type WID are kept. The two flags compare the element to "1", so an absent element
   * or any other value gives false. For example, Confidential_Job_Requisition "1" gives true and
   * "0" gives false.
   */
  public final static String GET_JOB_REQUISITIONS_DETAILS_SCRIPT = "%dw 2.0 \n"
      + "output application/xml writeDeclaration=false, indent=false\n"
      + "ns wd urn:com.workday/bsvc \n"
      + "--- \n"
      + "Job_Requisition : { \n"
      + "Job_Requisition_Id: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
      + "Job_Title: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Job_Requisition_Detail_Data.wd#Job_Posting_Title, \n"
      + "Job_Summary:payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Job_Requisition_Detail_Data.wd#Job_Description_Summary, \n"
      + "Job_Description:payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Job_Requisition_Detail_Data.wd#Job_Description, \n"
      + "Do_Not_Send_To_Recruiting_System: if(payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Job_Requisition_Detail_Data.wd#Recruiting_Instruction_Data.wd#Do_Not_Send_To_Recruiting_System == \"1\") true else false, \n"
      + "Positions_Available: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Job_Requisition_Detail_Data.wd#Positions_Available, \n"
      + "Confidential_Requisition: if(payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Job_Requisition_Detail_Data.wd#Confidential_Job_Requisition == \"1\") true else false, \n"
      + "Recruiting_Start_Date: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Hiring_Requirement_Data.wd#Recruiting_Start_Date, \n"
      + "Target_Hire_Date: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Hiring_Requirement_Data.wd#Target_Hire_Date, \n"
      + "Job_Profile_Reference: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Hiring_Requirement_Data.wd#Job_Profile_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
      + "Worker_Type: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Hiring_Requirement_Data.wd#Worker_Type_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
      + "Primary_Location: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Hiring_Requirement_Data.wd#Primary_Location_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
      + "Position_Time_Type: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Hiring_Requirement_Data.wd#Time_Type_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
      + "Employee_Contract_Type: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Hiring_Requirement_Data.wd#Employee_Contract_Type_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
      + "Scheduled_Weekly_Hours: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Hiring_Requirement_Data.wd#Scheduled_Weekly_Hours, \n"
      + "Work_Shift: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Hiring_Requirement_Data.wd#Work_Shift_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
      + "Responsibility_Profile: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Qualification_Data.wd#Responsibility_Data.wd#Responsibility_Profile_Data.wd#Responsibility, \n"
      + "Competency_Requirements: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Qualification_Data.wd#Competency_Data, \n"
      + "Work_Experience_Requirements: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Qualification_Data.wd#Work_Experience_Data, \n"
      + "Education_Requirements: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Qualification_Data.wd#Education_Data, \n"
      + "Certification_Requirements: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Qualification_Data.wd#Certification_Data, \n"
      + "Skills_Requirements: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Qualification_Data.wd#Skill_Data, \n"
      + "Language_Requirements: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Qualification_Data.wd#Language_Data, \n"
      + "Training_Requirements: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Qualification_Data.wd#Training_Data, \n"
      + "Supervisory_Organization_Id: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Supervisory_Organization_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
      + "Role_Id: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Role_Assignment_Data.wd#Role_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
      + "Effective_Date: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Role_Assignment_Data.wd#Effective_Date, \n"
      + "File_Name: payload.wd#Get_Job_Requisitions_Response.wd#Response_Data.wd#Job_Requisition.wd#Job_Requisition_Data.wd#Job_Requisition_Attachments.wd#Job_Requisition_Attachment_Data.wd#File_Name \n"
      + "}";

  /**
   * DataWeave 2.0 script that maps a Get_Workers_Response into one flat Worker XML element with no
   * declaration or indentation. Reference fields keep only IDs whose type attribute is WID, as in
   * the job requisition script. Worker_Status, Retired and Terminated are true only when their
   * element equals "1". Email_Addresses, Job_Addresses, Personal_Addresses and
   * Supervisory_Organization_Chain select every repeated element with * and then take index [0],
   * so only the first entry is kept. For example, a worker with three Email_Address_Data entries
   * yields only the first.
   */
  public static final String GET_WORKER_DETAILS_SCRIPT = "%dw 2.0 \n"
      + "output application/xml writeDeclaration=false, indent=false\n"
      + "ns wd urn:com.workday/bsvc \n"
      + "--- \n"
      + "Worker : { \n"
      + "Worker_First_Name: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Personal_Data.wd#Name_Data.wd#Legal_Name_Data.wd#Name_Detail_Data.wd#First_Name, \n"
      + "Worker_Last_Name: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Personal_Data.wd#Name_Data.wd#Legal_Name_Data.wd#Name_Detail_Data.wd#Last_Name, \n"
      + "Worker_Id: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Reference.*wd#ID[?($.@'type' == \"WID\")] ,\n"
      + "Worker_Status: if(payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Status_Data.wd#Active == \"1\") true else false, \n"
      + "Resignation_Date: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Status_Data.wd#Resignation_Date, \n"
      + "Retired: if (payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.Employment_Data.wd#Worker_Status_Data.wd#Retired == \"1\") true else false, \n"
      + "Terminated: if (payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.Employment_Data.wd#Worker_Status_Data.wd#Terminated == \"1\") true else false, \n"
      + "Termination_Date: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.Employment_Data.wd#Worker_Status_Data.wd#Termination_Date, \n"
      + "Termination_Reason:  payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Status_Data.wd#Primary_Termination_Reason_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
      + "Date_Of_Birth: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Personal_Data.wd#Birth_Date, \n"
      + "Business_Title: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Business_Title, \n"
      + "Email_Address: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Personal_Data.wd#Contact_Data.wd#Email_Address_Data.wd#Email_Address, \n"
      + "Email_Addresses: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Personal_Data.wd#Contact_Data.*wd#Email_Address_Data[0], \n"
      + "Phone_Number: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Personal_Data.wd#Contact_Data.wd#Phone_Data.wd#Phone_Number, \n"
      + "Address: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Business_Site_Summary_Data.wd#Address_Data.wd#Address_Line_Data, \n"
      + "Job_Addresses: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Business_Site_Summary_Data.*wd#Address_Data[0], \n"
      + "Personal_Addresses: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Personal_Data.wd#Contact_Data.*wd#Address_Data[0] , \n"
      + "Country: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Business_Site_Summary_Data.wd#Address_Data.wd#Country_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
      + "Position_Title : payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Position_Title, \n"
      + "Position_Id : payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Position_ID, \n"
      + "Position_Start_Date : payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Start_Date, \n"
      + "Hire_Date: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Status_Data.wd#Hire_Date, \n"
      + "Supervisory_Organization : payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Worker_Supervisory_Management_Chain_Data.wd#Management_Chain_Data.wd#Manager_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
      + "Supervisory_Organization_Chain : payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Management_Chain_Data.wd#Worker_Supervisory_Management_Chain_Data.*wd#Management_Chain_Data[0], \n"
      + "Worker_Type: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Worker_Type_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
      + "Position_Time_Type: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Position_Time_Type_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
      + "Scheduled_Weekly_Hours: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Scheduled_Weekly_Hours \n"
      + "}";

  /**
   * Returns the simple class name, so the id is the same for every instance whatever objectType is
   * set to.
   */
  public String getId() {
    return this.getClass().getSimpleName();
  }

  /**
   * Resolves the configured type, chooses the request and script pair, and delegates to the
   * inherited getSample with the subtype's service and operation.
   */
  @Override
  public Result<InputStream, Void> getSample() throws SampleDataException {
    // Enum.valueOf fails here for an unknown or null objectType, so nothing below runs with an
    // unresolved subtype.
    ObjectSubType objectSubType = ObjectSubType.valueOf(objectType);

    String inputScript;
    String outputScript;

    // Only WORKERS selects the worker template; any other ObjectSubType constant, whatever it is,
    // falls through to the job requisition template.
    inputScript = ObjectSubType.WORKERS.equals(objectSubType) ? workersSampleDataRequest : jobRequisitionsSampleDataRequest;
    // Uses the same test as the line above so the output script always reads the response of the
    // request that was chosen; splitting these conditions could pair a workers request with the
    // job requisition script and produce an empty mapping.
    outputScript = ObjectSubType.WORKERS.equals(objectSubType) ? GET_WORKER_DETAILS_SCRIPT : GET_JOB_REQUISITIONS_DETAILS_SCRIPT;

    // The subtype supplies the service and operation through getService and getOperation, while
    // the request and script come from this class. A new ObjectSubType constant therefore needs
    // its own service and operation, and also its own templates here, since otherwise it is sent
    // the job requisition pair.
    return super.getSample(objectSubType.getService(), objectSubType.getOperation(), inputScript, outputScript);
  }

}
