/*
 * Builds the sorted set of selectable values for a parameter by calling a Workday SOAP operation
 * and reducing the response to WID and display-name pairs. resolve sends the formatted request
 * through getWorkdayValues, runs the configured DataWeave script on the response through the
 * injected connection, and turns the JSON result into rows with parse. When pagination is on, it
 * reads the page counters from the first response and fetches the remaining pages the same way.
 * Subclasses supply every request detail through the constructor. The Mule runtime injects the
 * connection and config fields, and both must be set before resolve runs.
 */
package com.garletia.connector.workday.extension.internal.metadata.sidecar.provider;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.databind.type.TypeBase;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfiguration;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.apache.commons.io.IOUtils;
import org.mule.runtime.api.value.Value;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.values.ValueBuilder;
import org.mule.runtime.extension.api.values.ValueProvider;
import org.mule.runtime.extension.api.values.ValueResolvingException;

public abstract class AbstractCitizenValueProvider implements ValueProvider {

  private final ObjectMapper objectMapper = new ObjectMapper();
  private final CollectionType collectionType =
      objectMapper.getTypeFactory().constructCollectionType(List.class, Map.class);
  private final MapType mapType =
      objectMapper.getTypeFactory().constructMapType(HashMap.class, String.class, String.class);
  private final String transformationScript;
  private final String getValuesRequest;
  private final String operation;
  private final ApiVersionServiceType apiVersionServiceType;
  private final String objectId;
  private final boolean isPaginated;
  /**
   * Optional post-processor. When it is non-null, its result on the raw parsed rows is returned in
   * place of the sorted set that resolve builds.
   */
  private final Function<List<Map<String, String>>, Set<Value>> function;
  /**
   * Common header sent with every request. It asks Workday to include reference descriptors in the
   * response.
   */
  private static final String HEADER =
      "<?xml version='1.0' encoding='UTF-8'?><headers><ns0:Workday_Common_Header xmlns:ns0=\"urn:com.workday/bsvc\"><ns0:Include_Reference_Descriptors_In_Response>true</ns0:Include_Reference_Descriptors_In_Response></ns0:Workday_Common_Header></headers>";

  @Connection
  private WorkdayConnection connection;

  @Config
  private WorkdayConfiguration config;

  public AbstractCitizenValueProvider(String transformationScript, String getValuesRequest, String operation,
                                      ApiVersionServiceType apiVersionServiceType, String objectId, boolean isPaginated,
                                      Function<List<Map<String, String>>, Set<Value>> function) {
    this.transformationScript = transformationScript;
    this.getValuesRequest = getValuesRequest;
    this.operation = operation;
    this.apiVersionServiceType = apiVersionServiceType;
    this.objectId = objectId;
    this.isPaginated = isPaginated;
    this.function = function;
  }

  @Override
  public Set<Value> resolve() throws ValueResolvingException {
    try {
      // Values are ordered by display name, and a null name compares as empty. Two values whose
      // names compare equal are kept only once, so rows with duplicate names collapse.
      Set<Value> setOfValues = new TreeSet<>((v1, v2) -> {
        String displayName1 = v1.getDisplayName() != null ? v1.getDisplayName() : "";
        String displayName2 = v2.getDisplayName() != null ? v2.getDisplayName() : "";
        return displayName1.compareTo(displayName2);
      });
      // The first page is read fully into memory so the same bytes can be transformed twice: once
      // for the values and once for the pagination counters.
      byte[] workdayValues = IOUtils
          .toByteArray(getWorkdayValues(apiVersionServiceType.getServiceName(), operation, getValuesRequest, 1,
                                        config.getVersion(), config.getEncoding()));
      List<Map<String, String>> listOfValues = parse(connection.transformResult(transformationScript,
                                                                                new ByteArrayInputStream(workdayValues)),
                                                     collectionType);
      if (isPaginated) {
        Map<String, String> paginationResult = parse(connection
            .transformResult("%dw 2.0\n"
                + "output application/json\n"
                + "ns wd urn:com.workday/bsvc\n"
                + "---\n"
                + "payload.wd#" + operation + "_Response.wd#Response_Results", new ByteArrayInputStream(workdayValues)),
                                                     mapType);
        // If a counter is missing, Integer.parseInt throws NumberFormatException, and the
        // IOException handler below does not catch it.
        int pageNumber = Integer.parseInt(paginationResult.get("Page"));
        int pageSize = Integer.parseInt(paginationResult.get("Page_Results"));
        int totalAvailable = Integer.parseInt(paginationResult.get("Total_Results"));

        // Pages are requested while (pageNumber - 1) * pageSize < totalAvailable. With Page 1,
        // Page_Results 100 and Total_Results 250, pages 2 and 3 are fetched. The loop stops at
        // page 4 because 400 is not below 350.
        for (pageNumber = pageNumber + 1; pageNumber * pageSize < totalAvailable + pageSize; ++pageNumber) {
          InputStream responseBody =
              getWorkdayValues(apiVersionServiceType.getServiceName(), operation, getValuesRequest, pageNumber,
                               config.getVersion(), config.getEncoding());
          listOfValues.addAll(parse(connection.transformResult(transformationScript, responseBody), collectionType));
        }
      }

      // A null list leaves the set empty.
      if (listOfValues != null) {
        // WID becomes the value id. The objectId field gives the display name, and WID is used
        // instead when that field is absent.
        listOfValues
            .forEach(value -> setOfValues
                .add(ValueBuilder.newValue(value.get("WID"))
                    .withDisplayName(value.get(objectId) != null ? value.get(objectId) : value.get("WID")).build()));
      }

      if (function == null) {
        return setOfValues;
      }

      return function.apply(listOfValues);
    } catch (IOException e) {
      throw new ValueResolvingException("There was an error during response transformation", "TRANSFORMATION", e);
    }
  }

  /**
   * Deserializes JSON into the type that typeBase describes. The cast to T is unchecked, so
   * callers must pair collectionType with a List and mapType with a Map.
   */
  private <T> T parse(InputStream responseBody, TypeBase typeBase) throws IOException {
    try {
      return objectMapper.readValue(responseBody, typeBase);
    } catch (IOException e) {
      throw new IOException(e);
    }
  }

  /**
   * Formats getValuesRequest with version as the first argument and pageNumber as the second. It
   * then invokes the service with a fixed timeout of 3 * 60 * 1000 = 180000 ms. The request body
   * uses the platform default charset, while the header is encoded as UTF-8.
   */
  private InputStream getWorkdayValues(String serviceName, String operation, String getValuesRequest, int pageNumber,
                                       String version, String encoding) {
    return connection
        .invoke(serviceName, operation,
                new ByteArrayInputStream(String.format(getValuesRequest, version, pageNumber).getBytes()),
                new ByteArrayInputStream(String.format(HEADER).getBytes(StandardCharsets.UTF_8)),
                3 * 60 * 1000, TimeUnit.MILLISECONDS, encoding)
        .getOutput();
  }
}
