/*
 * Looks up the ID of one existing record of the configured Salesforce object type, for subclasses
 * that build sample results around a real ID. getSampleId formats a one-row SOQL query, runs it
 * through the connection's CoreService with the configuration's read timeout, converts the first
 * record to a map and returns its Id entry. It relies on the framework having injected objectType,
 * the configuration and the connection first.
 */
package org.mule.extension.salesforce.internal.sampledata;

import com.sforce.soap.partner.QueryResult;
import com.sforce.soap.partner.sobject.SObject;

import java.util.Collections;
import java.util.Map;

import org.mule.extension.salesforce.internal.config.SalesforceConfiguration;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.extension.salesforce.internal.metadata.util.converter.FieldValueConverterNoBase64DecodingServiceImpl;
import org.mule.extension.salesforce.internal.metadata.util.converter.FieldValueConverterService;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.CoreService;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.sdk.api.data.sample.SampleDataException;

public class AbstractResultSampleDataProvider {

  @Parameter
  private String objectType;

  @Config
  private SalesforceConfiguration configuration;

  @Connection
  private SalesforceConnection connection;

  private static final String ID_FIELD_NAME = "Id";

  /**
   * The %S conversion upper-cases its argument, so objectType Account yields select Id from
   * ACCOUNT limit 1; only the Id column is requested.
   */
  private static final String QUERY_FORMAT = "select " + ID_FIELD_NAME + " from %S limit 1";

  /**
   * Shared empty immutable maps passed as the query parameters and request headers, so each query
   * sends neither.
   */
  private static final Map<String, String> PARAMETERS = Collections.emptyMap();
  private static final Map<String, Object> REQUEST_HEADERS = Collections.emptyMap();

  public String getSampleId() throws SampleDataException {
    String salesforceQuery = String.format(QUERY_FORMAT, objectType);
    CoreService coreService = connection.getCoreService();
    FieldValueConverterService fieldValueConverterService = new FieldValueConverterNoBase64DecodingServiceImpl();
    ReadTimeoutParams readTimeoutParams = new ReadTimeoutParams(configuration.getReadTimeout(), configuration.getReadTimeoutUnit());
    QueryResult queryResult = coreService.query(salesforceQuery, PARAMETERS, false, REQUEST_HEADERS, readTimeoutParams);
    if (queryResult.getSize() > 0) {
      SObject[] records = queryResult.getRecords();
      try {
        // Both unchecked casts, here and on the next line, sit inside the try, so a conversion
        // result that is not a map, or an Id that is not a String, surfaces as a
        // SampleDataException with the NOT_FOUND name and UNKNOWN failure code instead of a raw
        // ClassCastException.
        Map<String, Object> sample = (Map<String, Object>) SalesforceUtils.toMap(records[0], fieldValueConverterService);
        return (String) sample.get(ID_FIELD_NAME);
      } catch (ClassCastException e) {
        throw new SampleDataException(SalesforceErrorType.NOT_FOUND.name(), FailureCode.UNKNOWN.getName(), e);
      }
    } else {
      // Zero rows, for example an object type with no records yet, ends with the NO_DATA_AVAILABLE
      // code rather than returning a null ID.
      throw new SampleDataException("No data available", "NO_DATA_AVAILABLE");
    }
  }
}
