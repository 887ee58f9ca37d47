/*
 * Builds a Workday Get_Workers request for a single worker identified by WID and returns the
 * reshaped XML result through the inherited invokeAndTransform. The request body comes from a
 * fixed template, filled with the configured API version and the XML-escaped worker ID. It is
 * passed as a byte stream together with a UTF-8 header stream, the timeout settings and a
 * DataWeave script. The script turns the Get_Workers_Response payload into a flat Worker element.
 * The constructor binds the operation to the HUMAN_RESOURCES service type, which the base class
 * receives before any call.
 */
package com.garletia.connector.workday.extension.internal.operation.sidecar;

import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;
import com.garletia.connector.workday.extension.internal.operation.WorkdayOperation;
import com.garletia.connector.workday.extension.internal.operation.sidecar.sampledata.GetWorkerDetailsSampleDataProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.mule.runtime.extension.api.annotation.metadata.fixed.OutputXmlType;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Example;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.sdk.api.annotation.data.sample.SampleData;

public class GetWorkerDetailsByIdOperation extends WorkdayOperation {

  /**
   * Web service operation name handed to invokeAndTransform as the second argument; it must match
   * the root element of GET_WORKER_DETAILS_REQUEST.
   */
  public static final String GET_WORKERS = "Get_Workers";

  public GetWorkerDetailsByIdOperation() {
    // The base class keeps this service type for every call made through this operation instance.
    super(ApiVersionServiceType.HUMAN_RESOURCES);
  }

  /**
   * Template with two %s placeholders filled in order: first the wd:version attribute, then the
   * text of the WID-typed ID element. The Response_Group flags request reference, personal,
   * employment and management chain data, which are the sections the transformation script reads.
   */
  private static final String GET_WORKER_DETAILS_REQUEST = "<wd:Get_Workers_Request xmlns:wd=\"urn:com.workday/bsvc\" wd:version=\"%s\">\n"
      + "  <wd:Request_References>\n" + "   <wd:Worker_Reference>\n" + "       <wd:ID wd:type=\"WID\">%s</wd:ID>\n"
      + "   </wd:Worker_Reference>\n" + "  </wd:Request_References>\n" + "   <wd:Response_Group>\n"
      + "       <wd:Include_Reference>true</wd:Include_Reference>\n"
      + "       <wd:Include_Personal_Information>true</wd:Include_Personal_Information>\n"
      + "       <wd:Include_Employment_Information>true</wd:Include_Employment_Information>\n"
      + "       <wd:Include_Management_Chain_Data>true</wd:Include_Management_Chain_Data>\n" + "   </wd:Response_Group>\n"
      + "</wd:Get_Workers_Request>";

  /**
   * Each output field reads a path under Get_Workers_Response.Response_Data.Worker. Paths ending
   * in *wd#ID[?($.@'type' == "WID")] keep only the ID children whose type attribute is WID, so
   * other ID types for the same reference are dropped. Paths with * before the last step, such as
   * Email_Addresses or Personal_Addresses, return every repeated element, while the unstarred ones
   * yield a single value. Worker_Status, Retired and Terminated become true only when the source
   * text is "1", and false otherwise, including when the element is absent. Output has no XML
   * declaration and no indentation. The leading %dw is script text and is never passed through
   * String.format.
   */
  public static final String GET_WORKER_DETAILS_SCRIPT = "%dw 2.0 \n"
      + "output application/xml writeDeclaration=false, indent=false\n" + "ns wd urn:com.workday/bsvc \n" + "--- \n"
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
      + "Email_Addresses: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Personal_Data.wd#Contact_Data.*wd#Email_Address_Data, \n"
      + "Phone_Number: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Personal_Data.wd#Contact_Data.wd#Phone_Data.wd#Phone_Number, \n"
      + "Address: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Business_Site_Summary_Data.wd#Address_Data.wd#Address_Line_Data, \n"
      + "Job_Addresses: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Business_Site_Summary_Data.*wd#Address_Data, \n"
      + "Personal_Addresses: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Personal_Data.wd#Contact_Data.*wd#Address_Data , \n"
      + "Country: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Business_Site_Summary_Data.wd#Address_Data.wd#Country_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
      + "Position_Title : payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Position_Title, \n"
      + "Position_Id : payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Position_ID, \n"
      + "Position_Start_Date : payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Start_Date, \n"
      + "Hire_Date: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Status_Data.wd#Hire_Date, \n"
      + "Supervisory_Organization : payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Worker_Supervisory_Management_Chain_Data.wd#Management_Chain_Data.wd#Manager_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
      + "Supervisory_Organization_Chain : payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Management_Chain_Data.wd#Worker_Supervisory_Management_Chain_Data.*wd#Management_Chain_Data, \n"
      + "Worker_Type: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Worker_Type_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
      + "Position_Time_Type: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Position_Time_Type_Reference.*wd#ID[?($.@'type' == \"WID\")], \n"
      + "Scheduled_Weekly_Hours: payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.wd#Worker_Data.wd#Employment_Data.wd#Worker_Job_Data.wd#Position_Data.wd#Scheduled_Weekly_Hours \n"
      + "}";

  /**
   * <p>
   * Custom sidecar operation used to get worker details by specified ID.
   *
   * @param config Custom class where version parameter is being read
   * @param connection Parameter used for connecting to Workday
   * @param workerId WorkdayID of the Worker to retrieve
   * @param responseTimeoutParameterGroup Parameter group for configuring response timeout
   * @return InputStream with return value that contains worker information
   */
  @MediaType("application/xml")
  @DisplayName("Get Worker Details By Id")
  @Summary("Operation used to get worker details by specified ID.")
  @OutputXmlType(schema = "metadata/get-worker-output-payload-schema.xsd", qname = "Worker")
  @SampleData(GetWorkerDetailsSampleDataProvider.class)
  public Result<InputStream, Void> getWorkerDetailsById(@Config WorkdayConfig config,
                                                        @Connection WorkdayConnection connection,
                                                        @Example("1234567890abcdef1234567890abcdef") @DisplayName("Worker Id") @Summary("The WorkdayID of the Worker to retrieve") String workerId,
                                                        @ParameterGroup(
                                                            name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // Arguments map onto the template in order: config.getVersion() becomes the version attribute,
    // and the escaped ID becomes the element text. If workerId is null, escapeXml returns null and
    // String.format writes the text "null" as the ID. The request bytes use the platform default
    // charset, while the header is encoded explicitly as UTF-8.
    return invokeAndTransform(config, connection, GET_WORKERS,
                              new ByteArrayInputStream(String
                                  .format(GET_WORKER_DETAILS_REQUEST, config.getVersion(), escapeXml(workerId))
                                  .getBytes()),
                              new ByteArrayInputStream(HEADER.getBytes(StandardCharsets.UTF_8)),
                              responseTimeoutParameterGroup, GET_WORKER_DETAILS_SCRIPT);
  }

  // Escapes XML special characters so the worker ID cannot alter the request structure
  private static String escapeXml(String value) {
    // A null input is passed through unchanged rather than converted to an empty string.
    if (value == null) {
      return null;
    }
    // The starting capacity fits an input with nothing to escape; the builder grows when entities
    // are added. For example, "a&b" becomes "a&amp;b", which is 7 characters from 3.
    StringBuilder builder = new StringBuilder(value.length());
    // Works one UTF-16 char at a time; characters outside the five handled below, including
    // surrogate halves, are copied as they are.
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Exactly the five XML-reserved characters are replaced, so for example 'x<y' becomes
      // 'x&lt;y'. Each ampersand is replaced once per occurrence, so text that already contains an
      // entity is escaped again: '&lt;' becomes '&amp;lt;'.
      switch (c) {
        case '&':
          builder.append("&amp;");
          break;
        case '<':
          builder.append("&lt;");
          break;
        case '>':
          builder.append("&gt;");
          break;
        case '"':
          builder.append("&quot;");
          break;
        // Quotes and apostrophes are escaped as well, so the result stays literal text whether it
        // lands in element content or in an attribute delimited by either kind of quote.
        case '\'':
          builder.append("&apos;");
          break;
        default:
          builder.append(c);
      }
    }
    // An empty input gives an empty string, which puts an empty ID element into the request.
    return builder.toString();
  }
}
