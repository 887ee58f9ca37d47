/*
 * Turns a user-written SOQL query into a one-row sample. getSample cuts the query down to its
 * select ... from Object part with a regex, appends LIMIT 1, runs it on the injected connection's
 * CoreService with the configured read timeout and returns the first record as a map inside a
 * one-element list, matching the list shape of the query result.
 */
package org.mule.extension.salesforce.internal.sampledata;

import com.google.common.collect.Lists;
import com.sforce.soap.partner.QueryResult;
import com.sforce.soap.partner.sobject.SObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.mule.extension.salesforce.internal.config.SalesforceConfiguration;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.extension.salesforce.internal.metadata.util.converter.FieldValueConverterNoBase64DecodingServiceImpl;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.CoreService;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.sdk.api.data.sample.SampleDataException;
import org.mule.sdk.api.data.sample.SampleDataProvider;
import org.mule.sdk.api.runtime.operation.Result;

public class QuerySampleDataProvider implements SampleDataProvider<List<Map<String, Object>>, Void> {

  /**
   * Case-insensitive, and because .+ is greedy the captured group ends at the last from followed
   * by whitespace and a name; everything after that name, such as WHERE, ORDER BY or an existing
   * LIMIT, falls to the trailing .* and is dropped.
   */
  private static final Pattern QUERY_PATTERN =
      Pattern.compile("(select[\\s]+.+[\\s]+from[\\s]+[^\\s]+).*", Pattern.CASE_INSENSITIVE);
  public static final String QUERY_REPLACEMENT = "$1";

  @Parameter
  private String salesforceQuery;

  @Config
  private SalesforceConfiguration configuration;

  @Connection
  private SalesforceConnection connection;

  @Override
  public String getId() {
    return this.getClass().getSimpleName();
  }

  @Override
  public Result<List<Map<String, Object>>, Void> getSample() throws SampleDataException {
    CoreService coreService = connection.getCoreService();
    // Example: SELECT Id, Name FROM Account WHERE Name = 'x' LIMIT 10 becomes SELECT Id, Name FROM
    // Account, and the next line turns it into SELECT Id, Name FROM Account LIMIT 1. A query the
    // pattern does not match is left unchanged by replaceFirst and still gets LIMIT 1 appended.
    final String baseQuery = QUERY_PATTERN.matcher(salesforceQuery).replaceFirst(QUERY_REPLACEMENT);
    final String sfdcQuery = String.format("%s LIMIT 1", baseQuery);
    QueryResult queryResult =
        coreService.query(sfdcQuery, Collections.emptyMap(), false, Collections.emptyMap(), getReadTimeoutParams());
    if (queryResult.getSize() > 0) {
      SObject[] records = queryResult.getRecords();
      try {
        Map<String, Object> sample =
            (Map<String, Object>) SalesforceUtils.toMap(records[0], new FieldValueConverterNoBase64DecodingServiceImpl());
        // Guava's Lists.newArrayList wraps the single map in a mutable list to fit the declared
        // List output type.
        return Result.<List<Map<String, Object>>, Void>builder().output(Lists.newArrayList(sample)).build();
      } catch (ClassCastException e) {
        throw new SampleDataException(SalesforceErrorType.NOT_FOUND.name(), FailureCode.UNKNOWN.getName(), e);
      }
    } else {
      // Zero rows end with the NO_DATA_AVAILABLE code rather than an empty list.
      throw new SampleDataException("No data available", "NO_DATA_AVAILABLE");
    }
  }

  private ReadTimeoutParams getReadTimeoutParams() {
    return new ReadTimeoutParams(configuration.getReadTimeout(), configuration.getReadTimeoutUnit());
  }
}
