/*
 * Sends Apex web-service calls to a Salesforce instance over SOAP or REST, using one base URL and
 * a session id held by the client. A SOAP call derives its namespace, service, port and endpoint
 * from the operation key, attaches session headers, applies timeouts and swaps the JVM-wide proxy
 * selector only for the duration of the call. A REST call first converts the map input by the
 * declared parameter types, or serializes a list body to JSON, and then hands everything to an
 * ApexRestInvocation. The session id can be replaced between calls and is read again on each
 * invocation.
 */
package org.mule.extension.salesforce.internal.service.apex.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.extension.salesforce.api.core.ApexRequestHeaders;
import org.mule.extension.salesforce.internal.connection.ForceWSCConnection;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.extension.salesforce.internal.error.exception.metadata.wsdlinvoker.SoapCallException;
import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;
import org.mule.extension.salesforce.internal.metadata.wsdlinvoker.runtime.CallDefinition;
import org.mule.extension.salesforce.internal.metadata.wsdlinvoker.runtime.ServiceDefinition;
import org.mule.extension.salesforce.internal.metadata.wsdlinvoker.runtime.SoapClient;
import org.mule.extension.salesforce.internal.param.ProxyConfiguration;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.apex.rest.ApexClassInnerType;
import org.mule.extension.salesforce.internal.service.apex.rest.ApexClassType;
import org.mule.extension.salesforce.internal.service.apex.rest.ApexRestInvocation;
import org.mule.extension.salesforce.internal.service.connection.ProxyAuthenticator;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * Performs actual requests to SalesForce
 */
public class ApexClient {

  /**
   * Passed as the prefix argument to ServiceDefinition.create on every SOAP call.
   */
  private static final String HEADER_NAMESPACE_PREFIX = "soap";

  /**
   * Null means no proxy selector or authenticator is installed for SOAP calls.
   */
  private final ProxyConfiguration proxyConfiguration;
  /**
   * Null leaves the SoapClient connection timeout unset.
   */
  private final Integer connectionTimeout;
  /**
   * Changed through setSessionId; each invoke method reads it at the start, so a new value applies
   * only to later calls.
   */
  private String sessionId;
  /**
   * Root to which getSoapBasePath and getRestBasePath append their fixed service paths.
   */
  private String basePath;

  public ApexClient(ProxyConfiguration proxyConfiguration, Integer connectionTimeout, String basePath, String sessionId) {
    this.proxyConfiguration = proxyConfiguration;
    this.connectionTimeout = connectionTimeout;
    this.basePath = basePath;
    this.sessionId = sessionId;
  }

  /**
   * Replaces the inputs field containing generic types with correctly casted objects
   */
  private void processInput(Map<String, Object> input, Map<String, String> inputParameters) {
    // Each declared parameter name is looked up in input and its value is replaced in place. A
    // name missing from input reads as null, and for a type that is neither list nor map that null
    // is put back, which adds the key.
    for (Map.Entry<String, String> entry : inputParameters.entrySet()) {
      String type = entry.getValue();
      ApexClassInnerType parse = ApexClassInnerType.parse(type);
      Object processed = processElement(input.get(entry.getKey()), parse);
      input.put(entry.getKey(), processed);
    }
  }

  @SuppressWarnings("unchecked")
  Object processElement(Object input, ApexClassInnerType type) {
    Object result = input;
    // Parsed on every call, even for plain types, but used only as the element type when recursing
    // into lists and maps.
    ApexClassInnerType inner = ApexClassInnerType.parse(type.getGenericType());
    if (type.isList()) {
      List<Object> resultList = new ArrayList<>();
      // Each element is processed with the element type, so a nested generic recurses one level
      // per call.
      List<Object> list = (List<Object>) input;
      for (Object elem : list) {
        Object processed = processElement(elem, inner);
        resultList.add(processed);
      }
      result = resultList;
    }
    if (type.isMap()) {
      Map<String, Object> resultMap = new HashMap<>();
      // A map arrives as a list of entries, each a map holding "key" and "value". For example,
      // [{key=a, value=1}, {key=b, value=2}] becomes {a=1, b=2}, and a repeated key keeps its last
      // value.
      List<Map<String, Object>> list = (List<Map<String, Object>>) input;
      for (@SuppressWarnings("unchecked")
      Map<String, Object> elem : list) {
        String key = (String) elem.get("key");
        Object value = elem.get("value");
        // Only values that are themselves maps are processed with the element type; any other
        // value is copied unchanged.
        if (value instanceof Map) {
          Object processed = processElement(value, inner);
          resultMap.put(key, processed);
        } else {
          resultMap.put(key, value);
        }
      }
      result = resultMap;
    }
    return result;
  }


  /**
   * Calls the SOAP endpoint for custom Apex operations
   *
   * @param key key for Apex operation
   * @param input input given as an InputStream
   * @param apexHeaders headers
   * @return Encoded stream
   * @throws SoapCallException
   */
  public InputStream invokeSoapMethod(String key, InputStream input, Map<String, Object> apexHeaders,
                                      ReadTimeoutParams readTimeout)
      throws SoapCallException {
    // extract information from call and service definition
    CallDefinition callDefinition = CallDefinition.parseDatasenseKey(key);
    String endpointPath = callDefinition.getEndpointPath();
    // For an endpoint path MyService, the namespace ends in "class/MyService/", the service is
    // MyService_Service and the port is MyService_Port.
    String namespace = "http://soap.sforce.com/schemas/class/" + endpointPath + "/";
    String serviceName = endpointPath + "_Service";
    String portName = endpointPath + "_Port";
    ServiceDefinition serviceDefinition = ServiceDefinition
        .create(namespace, serviceName, portName, getSoapBasePath(), HEADER_NAMESPACE_PREFIX);

    //build soap client
    SoapClient soapClient = SoapClient.create(serviceDefinition);

    //create and set header builder
    SalesForceHeaderBuilder headers =
        new SalesForceHeaderBuilder(getSessionId(), apexHeaders);
    // The builder carries the current session id together with the caller's Apex headers.
    soapClient.setSoapHeaderBuilder(headers);
    if (connectionTimeout != null) {
      soapClient.setConnectionTimeout(connectionTimeout);
    }
    if (readTimeout != null) {
      // The count is truncated with intValue, converted to milliseconds and cast to int, so 30
      // with SECONDS gives 30000.
      soapClient.setReadTimeout((int) readTimeout.getReadTimeoutUnit().toMillis(readTimeout.getReadTimeout().intValue()));
    }

    // With basePath B this gives B/services/Soap/class/MyService. The same string keys the proxy
    // map, so the selector matches exactly this endpoint.
    String endpointAddress = getSoapBasePath() + endpointPath;

    // Saved before any change so that the finally block can put it back.
    ProxySelector previousProxySelector = ProxySelector.getDefault();

    try {
      if (proxyConfiguration != null) {
        // The URI is built before the default selector changes, so a malformed address throws
        // SalesforceException while nothing yet needs restoring.
        URI uri = new URI(endpointAddress);
        Proxy proxy =
            new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyConfiguration.getHost(), proxyConfiguration.getPort()));

        Map<URI, Proxy> proxyByURI = new HashMap<>();
        proxyByURI.put(uri, proxy);

        SalesforceProxySelector salesforceProxySelector = new SalesforceProxySelector(proxyByURI);
        // ProxySelector.setDefault is JVM-wide, so other connections opened in this JVM during the
        // call see this selector too.
        ProxySelector.setDefault(salesforceProxySelector);

        // Credentials are registered only when both username and password are set.
        // Authenticator.setDefault is also JVM-wide and stays installed after the call, because
        // only the selector is restored.
        if (proxyConfiguration.getUsername() != null && proxyConfiguration.getPassword() != null) {
          Authenticator.setDefault(new ProxyAuthenticator(proxyConfiguration));
        }
      }
    } catch (URISyntaxException e) {
      throw new SalesforceException(e.getMessage(), e);
    }

    ProxySelector finalPreviousProxySelector = previousProxySelector;
    try {
      return soapClient.invoke(callDefinition, input);
    } finally {
      // Runs whether invoke returns or throws, so the previous selector is always reinstated.
      ProxySelector.setDefault(finalPreviousProxySelector);
    }
  }


  /**
   * Invoke the REST endpoint
   *
   * @param apexClass
   * @param input data to be given in the request body
   * @param requestHeadersReference headers
   * @return
   */
  @SuppressWarnings({"unchecked"})
  public Result<Map<String, Object>, Map<String, String>> invokeRestMethod(ForceWSCConnection connection,
                                                                           ApexClassType apexClass,
                                                                           Map<String, Object> input,
                                                                           ApexRequestHeaders requestHeadersReference,
                                                                           Map<String, String> queryParameters,
                                                                           ReadTimeoutParams readTimeout,
                                                                           boolean sendNullValues) {
    String resourceUrl = apexClass.getResourceUrl();
    // Only the first method name is used; the request type, output type and input types are all
    // looked up under it.
    String methodName = apexClass.getMethodNames().get(0);
    String requestType = apexClass.getMethodRequestTypes().get(methodName);
    ApexClassInnerType outputType = apexClass.getMethodOutputType().get(methodName);
    Map<String, Map<String, String>> methodInputTypes = apexClass.getMethodInputTypes();
    // Converts the caller's map in place, so the caller sees the converted values afterwards. This
    // runs before the resource URL check, so even a call that then fails leaves the map converted.
    processInput(input, methodInputTypes.get(methodName));
    ApexRestInvocation result = new ApexRestInvocation(connection, readTimeout);
    result.setSessionId(getSessionId());
    if (resourceUrl == null) {
      // A missing resource URL is reported as a CONNECTIVITY error before any request is sent.
      throw new ModuleException("Resource URL could not be read!", SalesforceErrorType.CONNECTIVITY);
    }
    result.setServiceRelativePath(resourceUrl);
    result.setBasePath(getRestBasePath());
    result.setQueryParameters(queryParameters);
    result.setInputData(input);
    result.setRequestType(requestType);
    result.setMethodName(methodName);
    result.setOutputType(outputType);
    result.setRequestHeaders(requestHeadersReference);
    return result.invokeApexRest(sendNullValues);
  }

  /**
   * Invoke the REST endpoint for inputs declared as lists
   *
   * @param apexClass
   * @param input data to be given in the request body
   * @param requestHeadersReference headers
   * @return
   */
  public Result<Map<String, Object>, Map<String, String>> invokeRestMethodForListBody(
                                                                                     ForceWSCConnection connection,
                                                                                     ApexClassType apexClass,
                                                                                     List<Map<String, Object>> input,
                                                                                     ApexRequestHeaders requestHeadersReference,
                                                                                     Map<String, String> queryParameters,
                                                                                     ReadTimeoutParams readTimeout,
                                                                                     boolean sendNullValues) {
    String resourceUrl = apexClass.getResourceUrl();
    String methodName = apexClass.getMethodNames().get(0);
    String requestType = apexClass.getMethodRequestTypes().get(methodName);
    ApexClassInnerType outputType = apexClass.getMethodOutputType().get(methodName);
    // The list body skips processInput and is serialized here instead. Nulls are written only when
    // sendNullValues is set, GregorianCalendar and Date values go through the custom serializers,
    // and the output is pretty-printed.
    GsonBuilder gBuilder = new GsonBuilder();
    if (sendNullValues) {
      gBuilder.serializeNulls();
    }
    gBuilder.registerTypeAdapter(GregorianCalendar.class, new GregorianCalendarSerializer());
    gBuilder.registerTypeAdapter(Date.class, new DateSerializer());
    gBuilder.setPrettyPrinting();
    Gson gson = gBuilder.create();
    String jsonBody = gson.toJson(input);
    ApexRestInvocation result = new ApexRestInvocation(connection, readTimeout);
    result.setSessionId(getSessionId());
    if (resourceUrl == null) {
      throw new ModuleException("Resource URL could not be read!", SalesforceErrorType.CONNECTIVITY);
    }
    result.setServiceRelativePath(resourceUrl);
    result.setBasePath(getRestBasePath());
    result.setQueryParameters(queryParameters);
    // The request body is the prebuilt JSON string rather than an input map.
    result.setInputDataAsString(jsonBody);
    result.setRequestType(requestType);
    result.setMethodName(methodName);
    result.setOutputType(outputType);
    result.setRequestHeaders(requestHeadersReference);
    return result.invokeApexRest(sendNullValues);
  }

  public String getSoapBasePath() {
    // With basePath B this returns B/services/Soap/class/, which invokeSoapMethod uses both for
    // the service definition and for the endpoint address.
    return basePath + "/services/Soap/class/";
  }

  public String getRestBasePath() {
    // With basePath B this returns B/services/apexrest/, to which ApexRestInvocation is given the
    // resource URL as a relative path.
    return basePath + "/services/apexrest/";
  }

  public String getSessionId() {
    return sessionId;
  }

  public String getBasePath() {
    return basePath;
  }

  /**
   * Updates the session id used for subsequent requests
   */
  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }
}
