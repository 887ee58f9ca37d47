/*
 * Builds a sample record of a Salesforce object type from live data. getSample first asks the
 * metadata service to describe objectType, joins every described field name into one SOQL select
 * with limit 1, runs it through CoreService and converts the first returned record to a map. The
 * describe and query calls both run on the injected connection and both use the read timeout from
 * the injected configuration, so the sample shows every field the describe result lists.
 */
package org.mule.extension.salesforce.internal.sampledata;

import com.sforce.soap.partner.QueryResult;
import com.sforce.soap.partner.sobject.SObject;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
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
import org.mule.sdk.api.data.sample.SampleDataProvider;
import org.mule.sdk.api.runtime.operation.Result;

public class ObjectSampleDataProvider implements SampleDataProvider<Map<String, Object>, Serializable> {

  @Parameter
  private String objectType;

  @Config
  private SalesforceConfiguration configuration;

  @Connection
  private SalesforceConnection connection;

  @Override
  public String getId() {
    return this.getClass().getSimpleName();
  }

  @Override
  public Result<Map<String, Object>, Serializable> getSample() throws SampleDataException {
    CoreService coreService = connection.getCoreService();
    // createQuery performs the describe call itself, so this line already makes one remote round
    // trip before the query below.
    String salesforceQuery = createQuery();
    QueryResult queryResult =
        coreService.query(salesforceQuery, Collections.emptyMap(), false, Collections.emptyMap(), getReadTimeoutParams());
    FieldValueConverterService fieldValueConverterService = new FieldValueConverterNoBase64DecodingServiceImpl();
    Map<String, Object> sample = null;
    // An empty result throws NO_DATA_AVAILABLE; otherwise only records[0] is converted and any
    // further rows are ignored.
    if (queryResult.getSize() > 0) {
      SObject[] records = queryResult.getRecords();
      try {
        sample = (Map<String, Object>) SalesforceUtils.toMap(records[0], fieldValueConverterService);
        return Result.<Map<String, Object>, Serializable>builder().output(sample).build();
      } catch (ClassCastException e) {
        throw new SampleDataException(SalesforceErrorType.NOT_FOUND.name(), FailureCode.UNKNOWN.getName(), e);
      }
    } else {
      throw new SampleDataException("No data available", "NO_DATA_AVAILABLE");
    }
  }

  /**
   * Built fresh on each call from the configuration's current timeout value and unit.
   */
  private ReadTimeoutParams getReadTimeoutParams() {
    return new ReadTimeoutParams(configuration.getReadTimeout(), configuration.getReadTimeoutUnit());
  }

  /**
   * With fields Id and Name and objectType Account the result is select Id,Name from Account limit
   * 1; unlike the %S format in AbstractResultSampleDataProvider, objectType keeps its original
   * case here.
   */
  private String createQuery() {
    final String fields = String.join(",", getFields());
    StringBuilder queryBuilder = new StringBuilder()
        .append("select ")
        .append(fields)
        .append(" from ")
        .append(objectType)
        .append(" limit 1");
    return queryBuilder.toString();
  }

  /**
   * Names come out in the order the describe result lists them, which becomes the column order of
   * the query.
   */
  private List<String> getFields() {
    DescribeSObjectResult describeSObjectResult =
        connection.getMetadataService().describeSObject(objectType, Collections.emptyMap(), getReadTimeoutParams());
    return describeSObjectResult.getFields().stream()
        .map(DescribeSObjectResult.Field::getName)
        .collect(Collectors.toList());
  }
}
