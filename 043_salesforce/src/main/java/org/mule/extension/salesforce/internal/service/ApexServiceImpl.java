/*
 * Runs custom Apex calls over the connection inherited from ForceWSCService: SOAP invocations,
 * REST invocations and WSDL downloads. A REST request arrives as a loose map whose "body",
 * "headers", "cookies" and "queryParams" entries are type-checked first. It is then split into a
 * body (a single map or a list of maps), an ApexRequestHeaders object and query parameters before
 * the REST client is called. A WSDL download creates and empties a temp directory, then fetches
 * one file per class using the SOAP client's session id and base path, logging and skipping
 * failures instead of throwing.
 */
package org.mule.extension.salesforce.internal.service;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FileUtils;
import org.mule.extension.salesforce.api.core.ApexRequestHeaders;
import org.mule.extension.salesforce.internal.connection.ForceWSCConnection;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.apex.rest.ApexClassType;
import org.mule.extension.salesforce.internal.service.apex.util.ApexWSDLDownloaderService;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service class to handle all the custom Apex logic.
 *
 */
public class ApexServiceImpl extends ForceWSCService implements ApexService {

  private static final Logger logger = LoggerFactory.getLogger(ApexServiceImpl.class);
  private static final String QUERY_PARAMS = "queryParams";
  /**
   * Relative path handed to SalesforceUtils.createTempDir; its contents are wiped at the start of
   * every non-empty WSDL download.
   */
  private static final String WSDL_TEMP_DIR = "salesforce/apex/wsdl";
  private static final String HEADERS = "headers";
  private static final String COOKIES = "cookies";

  public ApexServiceImpl(ForceWSCConnection connection) {
    super(connection);
  }

  @Override
  public InputStream invokeSoapMethod(String apexClassName, String methodName, InputStream inputStream,
                                      Map<String, Object> eventHeaders, ReadTimeoutParams readTimeout) {
    // The SOAP client receives class and method as one key joined by "||"; for example
    // "AccountService" and "upsert" become "AccountService||upsert".
    return executeOverApexSoapClient(apexClient -> apexClient.invokeSoapMethod(apexClassName + "||" + methodName, inputStream,
                                                                               eventHeaders, readTimeout));
  }

  @Override
  public Result<Map<String, Object>, Map<String, String>> invokeRestMethod(ApexClassType apexClass, Map<String, Object> request,
                                                                           ReadTimeoutParams readTimeout, boolean includeNulls) {
    // Validation runs before the REST client callback, so a malformed request fails with
    // IllegalArgumentException without the client being invoked.
    checkRequestPreconditions(request);
    return executeOverApexRestClient(apexClient -> {
      Map<String, Object> body = null;
      List<Map<String, Object>> bodyList = null;

      // A list body is passed through as is, while any other non-null request goes through
      // extractRestRequestBody. A null request leaves both body and bodyList null, which routes it
      // to the list-body call with a null list.
      if (request != null && request.get("body") instanceof List) {
        bodyList = (List<Map<String, Object>>) request.get("body");
      } else if (request != null) {
        body = extractRestRequestBody(request);
      }
      // Both extractors accept a null request because MapUtils returns null when asked for a key
      // in a null map.
      ApexRequestHeaders headers = extractRestRequestHeaders(request);
      Map<String, String> queryParams = extractRestQueryParams(request);
      if (body != null) {
        return apexClient.invokeRestMethod(getConnection(), apexClass, body, headers, queryParams, readTimeout, includeNulls);
      } else {
        return apexClient.invokeRestMethodForListBody(getConnection(), apexClass, bodyList, headers, queryParams, readTimeout,
                                                      includeNulls);
      }
    });
  }

  private Map<String, String> extractRestQueryParams(Map<String, Object> request) {
    // Returns null, not an empty map, when queryParams is absent or null.
    return MapUtils.getObject(request, QUERY_PARAMS) != null ? MapUtils.getMap(request, QUERY_PARAMS)
        : null;
  }

  /**
   * Always returns a new ApexRequestHeaders; missing headers or cookies stay null on it rather
   * than becoming empty maps.
   */
  private ApexRequestHeaders extractRestRequestHeaders(Map<String, Object> request) {
    final Map<String, String> headers = MapUtils.getObject(request, HEADERS) != null
        ? MapUtils.getMap(request, HEADERS)
        : null;
    final Map<String, String> cookies = MapUtils.getObject(request, COOKIES) != null
        ? MapUtils.getMap(request, COOKIES)
        : null;
    ApexRequestHeaders apexRequestHeaders = new ApexRequestHeaders();
    apexRequestHeaders.setCookies(cookies);
    apexRequestHeaders.setHeaders(headers);
    return apexRequestHeaders;
  }

  /**
   * Without a non-null "body" entry, the whole request map is copied and used as the body, so keys
   * such as "headers" or "queryParams" stay in it; {"name": "x", "headers": {...}} is sent with
   * both keys.
   */
  private Map<String, Object> extractRestRequestBody(Map<String, Object> request) {
    if (MapUtils.getObject(request, "body") != null) {
      return MapUtils.getMap(request, "body");
    }
    return new HashMap<>(request);
  }

  private void checkRequestPreconditions(Map<String, Object> request) {
    if (request == null) {
      return;
    }
    if (request.get("body") != null) {
      final Object body = request.get("body");
      // Only the first list element is checked, so [map, "text"] passes, and an empty list makes
      // get(0) throw IndexOutOfBoundsException before this message is reached.
      if (!(body instanceof Map) && !((body instanceof List) && (((List) body).get(0) instanceof Map))) {
        throw new IllegalArgumentException("\"body\" if provided has to be a Map<String, Object>." +
            "orA list of map instances");
      }
    }
    // These values are only checked to be Maps; their key and value types are not inspected, so
    // the later casts to Map<String, String> are unchecked.
    final Object cookies = request.get(COOKIES);
    if (cookies != null && !(cookies instanceof Map)) {
      throw new IllegalArgumentException("\"cookies\" if provided has to be a Map<String, Object>.");
    }
    final Object headers = request.get(HEADERS);
    if (headers != null && !(headers instanceof Map)) {
      throw new IllegalArgumentException("\"headers\" if provided has to be a Map<String, Object>.");
    }
    final Object queryParams = request.get(QUERY_PARAMS);
    if (queryParams != null && !(queryParams instanceof Map)) {
      throw new IllegalArgumentException("\"queryParams\" if provided has to be a Map<String, Object>.");
    }
  }

  @Override
  public List<URL> downloadWSDLFiles(List<String> wsdlClassNames, ReadTimeoutParams readTimeout) {
    // A null or empty name list returns at once without creating or touching the temp directory.
    if (CollectionUtils.isEmpty(wsdlClassNames)) {
      return Collections.emptyList();
    }
    URI tempDirURI = null;
    try {
      tempDirURI = SalesforceUtils.createTempDir(WSDL_TEMP_DIR);
    } catch (IOException e) {
      logger.error("Unable to create temp dir", e);
    }

    // tempDirURI is null here when createTempDir threw (logged above) or returned null; the caller
    // then gets an empty list rather than an exception.
    if (tempDirURI == null) {
      return Collections.emptyList();
    }
    String absolutePath = new File(tempDirURI).getAbsolutePath();
    // Files from an earlier download are removed first so the directory holds only this call's
    // WSDLs; a failed clean is only logged and the downloads still run.
    cleanTempDir(absolutePath);
    return saveWSDLFilesToDisk(wsdlClassNames, tempDirURI);
  }

  private void cleanTempDir(String tempDir) {
    if (tempDir != null) {
      try {
        FileUtils.cleanDirectory(new File(tempDir));
      } catch (IOException e) {
        logger.error("Unable to clean temporary directory", e);
      }
    }
  }

  private List<URL> saveWSDLFilesToDisk(List<String> wsdlClassNames, URI tempDirURI) {
    // Runs inside the SOAP client to read its session id and base path, which the downloader needs
    // for every class.
    return executeOverApexSoapClient(apexClient -> {
      List<URL> urls = new ArrayList<>();
      File tempDirFile = new File(tempDirURI);
      final String tempDirAbsolutePath = tempDirFile.getAbsolutePath();

      String sessionId = apexClient.getSessionId();
      String serviceEndpoint = apexClient.getBasePath();

      ApexWSDLDownloaderService apexWSDLDownloaderService = new ApexWSDLDownloaderService(getConnection());
      // Each class is fetched separately and a failure is logged and skipped, so the result can be
      // shorter than the input and indexes need not line up; for [A, B, C] with B failing, the
      // list holds the URLs for A and C.
      for (String apexClassName : wsdlClassNames) {
        try {
          urls.add(apexWSDLDownloaderService
              .downloadWSDLForApexClass(serviceEndpoint, apexClassName, sessionId, tempDirAbsolutePath)
              .toURL());
        } catch (Exception e) {
          logger.error("Unable to download and save: {}", apexClassName, e);
        }
      }
      return urls;
    });
  }
}
