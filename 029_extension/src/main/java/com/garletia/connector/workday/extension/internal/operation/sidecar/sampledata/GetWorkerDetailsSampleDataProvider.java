/*
 * Supplies sample output for a worker-details operation from a one-worker Get_Workers request
 * against the human resources service and a DataWeave script that flattens the reply into a single
 * Worker element. The class holds no state of its own. getSample hands a fixed request template
 * and a fixed script, together with the service and operation names, to the inherited getSample of
 * AbstractSampleDataProvider, which gets everything needed to produce the sample. getId exposes
 * the simple class name as this provider's identifier.
 */
package com.garletia.connector.workday.extension.internal.operation.sidecar.sampledata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;
import com.garletia.connector.workday.extension.internal.source.sidecar.sampledata.AbstractSampleDataProvider;

import java.io.InputStream;

import org.mule.sdk.api.data.sample.SampleDataException;
import org.mule.sdk.api.runtime.operation.Result;

/**
 * Its only inputs are the constants below, so every call to getSample passes the superclass the
 * same service, operation, request template and script.
 */
public class GetWorkerDetailsSampleDataProvider extends AbstractSampleDataProvider {

  /**
   * Request body for Get_Workers that limits the reply to one worker (Count 1 on Page 1). It asks
   * for references, personal, employment and management chain data, the groups from which the
   * script in getSample reads names, IDs, status, job and manager fields. The wd:version attribute
   * is a %s format placeholder, so the text is not a complete request until a version is formatted
   * into it. Any other % added to the text would also be read as a format directive.
   */
  private static final String GET_WORKER_DETAILS_SAMPLE_DATA_REQUEST =
      "<wd:Get_Workers_Request xmlns:wd=\"urn:com.workday/bsvc\" wd:version=\"%s\">\n"
          + "  <wd:Response_Filter>\n     <wd:Count>1</wd:Count>\n     <wd:Page>1</wd:Page>\n  </wd:Response_Filter>\n  "
          + "<wd:Response_Group>\n       <wd:Include_Reference>true</wd:Include_Reference>\n"
          + "       <wd:Include_Personal_Information>true</wd:Include_Personal_Information>\n"
          + "       <wd:Include_Employment_Information>true</wd:Include_Employment_Information>\n"
          + "       <wd:Include_Management_Chain_Data>true</wd:Include_Management_Chain_Data>\n   </wd:Response_Group>\n"
          + "</wd:Get_Workers_Request>";

  @Override
  public String getId() {
    // The identifier is the class's simple name, so renaming the class changes the id under which
    // this provider is known.
    return this.getClass().getSimpleName();
  }

  /**
   * Produces the sample by delegating to the superclass with the service name from
   * ApiVersionServiceType.HUMAN_RESOURCES, the operation name Get_Workers, the request template
   * above and the DataWeave script below. A SampleDataException from that call propagates
   * unchanged.
   */
  @Override
  public Result<InputStream, Void> getSample() throws SampleDataException {
    // The script writes XML without a declaration or indentation and builds one Worker object,
    // each field following a path from wd#Get_Workers_Response into the first worker. References
    // such as Worker_Id or Country use .*wd#ID with a filter that keeps only ID elements whose
    // type attribute is WID. Flags like Worker_Status turn a value of "1" into true and anything
    // else, including an absent element, into false. Paths with .*, such as Email_Addresses,
    // Job_Addresses and Personal_Addresses, collect every repeated element instead of only the
    // first.
    return super.getSample(ApiVersionServiceType.HUMAN_RESOURCES.getServiceName(), "Get_Workers",
                           GET_WORKER_DETAILS_SAMPLE_DATA_REQUEST,
                           "%dw 2.0 \n" +
                               "output application/xml writeDeclaration=false, indent=false\n" +
                               "ns wd urn:com.workday/bsvc \n" +
                               "--- \n" +
                               "Worker : { \n" +
                               "Worker_First_Name: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data."
                               +
                               "wd#Personal_Data.wd#Name_Data.wd#Legal_Name_Data.wd#Name_Detail_Data.wd#First_Name, \n" +
                               "Worker_Last_Name: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data."
                               +
                               "wd#Personal_Data.wd#Name_Data.wd#Legal_Name_Data.wd#Name_Detail_Data.wd#Last_Name, \n" +
                               "Worker_Id: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Reference.*wd#ID[?($.@'type' == \"WID\")] ,\n"
                               +
                               "Worker_Status: if(payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data."
                               +
                               "wd#Employment_Data.wd#Worker_Status_Data.wd#Active == \"1\") true else false, \n" +
                               "Resignation_Date: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data."
                               +
                               "wd#Employment_Data.wd#Worker_Status_Data.wd#Resignation_Date, \n" +
                               "Retired: if (payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data."
                               +
                               "Employment_Data.wd#Worker_Status_Data.wd#Retired == \"1\") true else false, \n" +
                               "Terminated: if (payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data."
                               +
                               "Employment_Data.wd#Worker_Status_Data.wd#Terminated == \"1\") true else false, \n" +
                               "Termination_Date: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data."
                               +
                               "Employment_Data.wd#Worker_Status_Data.wd#Termination_Date, \n" +
                               "Termination_Reason:  payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data."
                               +
                               "wd#Employment_Data.wd#Worker_Status_Data.wd#Primary_Termination_Reason_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
                               +
                               "Date_Of_Birth: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Personal_Data.wd#Birth_Date, \n"
                               +
                               "Business_Title: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data."
                               +
                               "wd#Worker_Job_Data.wd#Position_Data.wd#Business_Title, \n" +
                               "Email_Address: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Personal_Data."
                               +
                               "wd#Contact_Data.wd#Email_Address_Data.wd#Email_Address, \n" +
                               "Email_Addresses: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Personal_Data."
                               +
                               "wd#Contact_Data.*wd#Email_Address_Data, \n" +
                               "Phone_Number: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Personal_Data."
                               +
                               "wd#Contact_Data.wd#Phone_Data.wd#Phone_Number, \n" +
                               "Address: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data."
                               +
                               "wd#Worker_Job_Data.wd#Position_Data.wd#Business_Site_Summary_Data.wd#Address_Data.wd#Address_Line_Data, \n"
                               +
                               "Job_Addresses: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data."
                               +
                               "wd#Worker_Job_Data.wd#Position_Data.wd#Business_Site_Summary_Data.*wd#Address_Data, \n" +
                               "Personal_Addresses: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data."
                               +
                               "wd#Personal_Data.wd#Contact_Data.*wd#Address_Data , \n" +
                               "Country: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data."
                               +
                               "wd#Worker_Job_Data.wd#Position_Data.wd#Business_Site_Summary_Data.wd#Address_Data.wd#Country_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
                               +
                               "Position_Title : payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data."
                               +
                               "wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Position_Title, \n" +
                               "Position_Id : payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data."
                               +
                               "wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Position_ID, \n" +
                               "Position_Start_Date : payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data."
                               +
                               "wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Start_Date, \n" +
                               "Hire_Date: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data."
                               +
                               "wd#Worker_Status_Data.wd#Hire_Date, \n" +
                               "Supervisory_Organization : payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data."
                               +
                               "wd#Worker_Supervisory_Management_Chain_Data.wd#Management_Chain_Data.wd#Manager_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
                               +
                               "Supervisory_Organization_Chain : payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data."
                               +
                               "wd#Management_Chain_Data.wd#Worker_Supervisory_Management_Chain_Data.*wd#Management_Chain_Data, \n"
                               +
                               "Worker_Type: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data." +
                               "wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Worker_Type_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
                               +
                               "Position_Time_Type: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data." +
                               "wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Position_Time_Type_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
                               +
                               "Scheduled_Weekly_Hours: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data."
                               +
                               "wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Scheduled_Weekly_Hours \n" +
                               "}");
  }
}
