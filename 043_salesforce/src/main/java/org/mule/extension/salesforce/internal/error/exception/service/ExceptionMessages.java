/*
 * Holds the fixed texts used for connector exceptions, plus a check that decides whether an error
 * message signals an expired or invalid session. The top-level constants are message bodies, and
 * some of them contain %s placeholders for String.format. The nested holder lists the
 * session-related fragments that relatesToTokenExpiration searches for. IOExceptionHandler uses
 * that check to turn matching I/O failures into access-token expiry.
 */
package org.mule.extension.salesforce.internal.error.exception.service;

import org.apache.commons.lang3.StringUtils;

public class ExceptionMessages {

  public static final String UNABLE_TO_DESERIALIZE_OBJECTS_FROM_JSON = "Unable to deserialize objects from JSON.";
  public static final String QUERY_STRING_MISSING = "Query string is missing!";
  public static final String SEARCH_STRING_MISSING = "Search string is missing!";
  /**
   * Starts in lowercase partway through a sentence, so it only reads as a full sentence when it
   * follows text that names the value.
   */
  public static final String HAS_TO_BE_A_MAP = "if provided has to be a Map<String, Object>.";
  /**
   * Takes one %s through String.format; for example, formatting it with "X" gives "Unable to
   * configure connection with X.".
   */
  public static final String UNABLE_TO_CONFIGURE_CONNECTION = "Unable to configure connection with %s.";
  public static final String PARTNER_URL_COULD_NOT_BE_RETRIEVED = "Partner URL could not be retrieved";
  public static final String MISSING_RECORD_IDS_TO_RETRIEVE = "Malformed ids on retrieve, you must specify at least one record id";

  public static final String MISSING_FIELDS_TO_RETRIEVE =
      "Malformed fieldList on retrieve, you must specify at least one field for which to retrieve values";

  public static final String NULL_BATCH_INFO = "Batch Info can not be null.";
  public static final String INVALID_JOB_ID =
      "Job's id for which you are trying to obtain batches can not be null or empty.";
  public static final String NULL_JOB_INFO = "Job Info can not be null.";
  public static final String NULL_BATCH_ID = "Batch Id can not be null or empty.";
  public static final String HAS_TO_BE_A_LIST_OF_MAP = "A list of map instances";
  public static final String UNABLE_SEND = "Something went wrong while sending data to Salesforce.";
  public static final String REPLAY_ID_MUST_BE_A_NUMBER = "ReplayId must be a number.";
  public static final String INVALID_REPLAY_ID = "ReplayId is invalid.";
  /**
   * Takes one %s, which is placed inside the square brackets.
   */
  public static final String CONNECTOR_NOT_STARTED = "Connector[%s] has not been started";
  /**
   * Takes two %s values in order: the first goes before the brackets and the second inside them.
   */
  public static final String ALREADY_SUBSCRIBED_TO_TOPIC = "Already subscribed to %s [%s]";
  /**
   * Ends with a colon and a space, so it is meant to have detail appended to it rather than be
   * formatted.
   */
  public static final String UNABLE_TO_START_HTTP_CLIENT = "Unable to start httpClient: ";
  public static final String BAYEUX_CLIENT_TIMEOUT = "Timed out waiting for BayeuxClient to connect.";

  public static final String UNABLE_TO_RETRIEVE_RESULTS = "Something went wrong while retrieving results from Salesforce";
  public static final String UNABLE_TO_PROCESS_RESULTS = "Something went wrong while processing the results from Salesforce";
  public static final String UNKNOWN_OBJECT_TYPE = "Unknown object type";

  public static final String INVALID_INPUT_STREAM = "Invalid input stream";
  public static final String BYTE_ARRAY_CONVERSION_EXCEPTION = "Could not convert input stream to byte array";
  public static final String INVALID_REQUEST_DATA = "Invalid request data";

  public static final String REQUEST_NOT_FINISHED_IN_TIME =
      "Request has been sent to Salesforce but it did not finish in allowed time. You can manually check for changes.";
  public static final String DEPLOY_FAILED = "The files were not successfully deployed";
  public static final String RESOURCE_URL_COULD_NOT_BE_READ = "Resource URL could not be read!";
  public static final String FAILED_ACCESSING_OR_READING_WSDL_FILE = "Failed accessing/reading WSDL file";
  public static final String INVALID_ID_FIELD = "Given IDs fields contain at least one invalid/missing IDs field.";
  public static final String INVALID_FIELD = "Given fields contain at least one invalid/missing field.";
  public static final String CANNOT_CONVERT_TO_SOBJECT = "Input data does not have the right structure so it can not be converted to SObject.";
  public static final String APEX_BODY_PARSE_EXCEPTION = "Exception occurred when trying to parse the body of apex class";
  /**
   * Takes one %s naming the class.
   */
  public static final String CLASS_CANNOT_BE_RETRIEVED =
      "During Datasense, class %s could not be retrieved from Salesforce!";
  public static final String UNABLE_TO_PARSE_WSDL_FILES = "Unable to parse WSDL files.";
  /**
   * Takes one %s naming the header.
   */
  public static final String INCORRECT_HEADER = "Header %s is incorrect, couldn't be added to the request";
  public static final String PRIMARY_RECORD_ERROR = "Primary Record should contain at least the Id and Type.";

  public static final String OPERATION_EXCEPTION = "The attempted operation failed.";

  /**
   * The private constructor keeps the class from being instantiated, since it only holds constants
   * and a static check.
   */
  private ExceptionMessages() {}

  /**
   * Fragments of session-failure messages; all but the last two are matched anywhere in a message,
   * ignoring case.
   */
  public static class OauthRefreshToken {

    public static final String SESSION_TIMED_OUT = "Session timed out";
    public static final String MISSING_SESSION_HASH = "Illegal Session. Session not found, missing session hash";
    public static final String INVALID_SESSION_ID_IN_HEADER = "Invalid Session ID found in SessionHeader: Illegal Session";
    public static final String INVALID_SESSION_FOR_USE_WITH_API = "This session is not valid for use with the API";
    /**
     * Matched only against the whole message, ignoring case, so the same text with any added
     * prefix or suffix does not count.
     */
    public static final String INVALID_SESSION_ID_REST_API =
        "Invalid status code: 401, response body: [{\"message\":\"Session expired or invalid\",\"errorCode\":\"INVALID_SESSION_ID\"}]";
    public static final String INVALID_SESSION_ID_BULK_V1_API = "Invalid session id";
    /**
     * The check below counts this text as token expiry, in the same way as the session texts.
     */
    public static final String REQUEST_TIMED_OUT = "Request timed out waiting for connection";

    private OauthRefreshToken() {}
  }

  /**
   * Returns false for null, empty or whitespace-only input. Otherwise it returns true if any of
   * the five fragments appears anywhere in the message, ignoring case, or if the message equals
   * one of the two exact texts. For example, "ERROR: session timed out" gives true, while "Invalid
   * session id, retry" gives false because that text must match in full.
   */
  public static boolean relatesToTokenExpiration(final String exceptionMessage) {
    return StringUtils.isNotBlank(exceptionMessage)
        && (StringUtils.containsIgnoreCase(exceptionMessage, OauthRefreshToken.SESSION_TIMED_OUT)
            || StringUtils.containsIgnoreCase(exceptionMessage, OauthRefreshToken.REQUEST_TIMED_OUT)
            || StringUtils.containsIgnoreCase(exceptionMessage, OauthRefreshToken.MISSING_SESSION_HASH)
            || StringUtils.containsIgnoreCase(exceptionMessage, OauthRefreshToken.INVALID_SESSION_ID_IN_HEADER)
            || StringUtils.containsIgnoreCase(exceptionMessage, OauthRefreshToken.INVALID_SESSION_FOR_USE_WITH_API)
            || StringUtils.equalsIgnoreCase(exceptionMessage, OauthRefreshToken.INVALID_SESSION_ID_REST_API)
            || StringUtils.equalsIgnoreCase(exceptionMessage, OauthRefreshToken.INVALID_SESSION_ID_BULK_V1_API));
  }
}
