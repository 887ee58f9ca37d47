/*
 * Sends one HTTP request to an Apex REST endpoint and turns the JSON reply into nested maps and
 * lists. A caller fills the instance through setters and then calls invokeApexRest, which builds
 * headers, body and URL, sends them through the ForceWSCConnection and parses the response. The
 * static helpers jsonToMap, toMap, toList and getJsonValue walk the JSON recursively, peeling one
 * layer off the declared ApexClassInnerType at each level. Null JSON values become Java nulls
 * before the result is returned with the response headers as attributes.
 */
package org.mule.extension.salesforce.internal.service.apex.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mule.extension.salesforce.api.core.ApexRequestHeaders;
import org.mule.extension.salesforce.internal.connection.ForceWSCConnection;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.apex.util.DateSerializer;
import org.mule.extension.salesforce.internal.service.apex.util.GregorianCalendarSerializer;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.runtime.http.api.domain.entity.HttpEntity;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApexRestInvocation {

  private static final Logger logger = LoggerFactory.getLogger(ApexRestInvocation.class);
  /**
   * The unescaped dot matches any character, so this accepts an hh:mm:ss.fffZ shape with digit
   * groups of any length; getJsonValue also requires the match to cover the whole string.
   */
  private static final Pattern CALENDAR_PATTERN =
      Pattern.compile("[0-9]+:[0-9]+:[0-9]+.[0-9]+Z");
  /**
   * Only a plus-sign offset of four digits matches, the shape that the Z letter in
   * DATE_TIME_FORMAT parses.
   */
  private static final Pattern GREGORIAN_CALENDAR_PATTERN =
      Pattern.compile("\\d{4}-[0-9]+-[0-9]+T[0-9]+:[0-9]+:[0-9]+" +
                      ".[0-9]+[+]\\d{4}");
  private static final Pattern DATE_PATTERN =
          Pattern.compile("\\d{4}-[0-9]+-[0-9]+");
  private static final String DATE_FORMAT = "yyyy-MM-dd";
  private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
  private static final String TIME_FORMAT = "HH:mm:ss.SSS";

  /**
   * The whole string must be a JSON object at its top level; handleJsonResponse wraps raw replies
   * to meet this.
   */
  public static Map<String, Object> jsonToMap(String jsonString,
                                              ApexClassInnerType type) {
    JSONObject json = new JSONObject(jsonString);
    return toMap(json, type);
  }

  /**
   * Method converts JSONObject to a Map.
   * If inner JSONObject is the value, then we call recursively method: toMap, to generate nested Map structure.
   * If inner JSONArray is the value, then we call another specific method: toList that parses the value to a List object.
   */
  public static Map<String, Object> toMap(JSONObject object,
                                          ApexClassInnerType type) {
    Map<String, Object> map = new HashMap<>();
    // Each nesting level peels one layer. For an output type "List<Account>" the nested values are
    // handled with the type "Account", whose generic type is again "Account", so deeper levels
    // stay at the element type.
    ApexClassInnerType innerType = ApexClassInnerType.parse(type.getGenericType());
    Iterator<String> keysItr = object.keys();
    while (keysItr.hasNext()) {
      String key = keysItr.next();
      Object value = object.get(key);
      if (value instanceof JSONArray) {
        value = toList((JSONArray) value, innerType);
      } else if (value instanceof JSONObject) {
        value = toMap((JSONObject) value, innerType);
        // With a map-typed declaration, a nested object becomes a list of key/value entries; for
        // "Map<String, Account>" the reply object turns into one {key, value} entry per map key.
        if (type.isMap()) {
          value = getSimpleMapForOutput((Map<String, Object>) value);
        }
      }
      // Every value passes through getJsonValue with the inner type, so date strings and longs are
      // converted only where the inner type asks for it.
      map.put(key, getJsonValue(value, innerType));
    }
    return map;
  }


  public static Object getJsonValue(Object value, ApexClassInnerType type) {

    Object result = value;
    if (value instanceof String && type.isDate()) {
      Matcher dateMatcher = DATE_PATTERN.matcher((String) value);
      // find() plus the equality test demands a match over the whole string. The three checks run
      // in order, and a later full match overwrites an earlier result.
      if (dateMatcher.find() && dateMatcher.group().equals(value)) {
        result = deserializeDate((String) value, DATE_FORMAT);
      }
      Matcher gcMatcher = GREGORIAN_CALENDAR_PATTERN.matcher((String) value);
      if (gcMatcher.find() && gcMatcher.group().equals(value)) {
        result = deserialize((String) value, DATE_TIME_FORMAT);
      }
      Matcher cMatcher = CALENDAR_PATTERN.matcher((String) value);
      if (cMatcher.find() && cMatcher.group().equals(value)) {
        // SimpleDateFormat.parse(String) may stop before the end of the text, so the trailing Z is
        // left unparsed and the time is read in the default time zone.
        result = deserialize((String) value, TIME_FORMAT);
      }
    } else if (type.getGenericType().equalsIgnoreCase("long"))
    {
      // Reached when the value is not a date-typed string; going through the string form turns a
      // JSON Integer such as 42 into the Long 42.
      result = Long.valueOf(String.valueOf(result));
    }
    return result;
  }


  public static Date deserializeDate(String stringDate, String format) {
    // A new formatter is built per call and uses the default time zone and locale; parse failures
    // are rethrown as Gson's unchecked JsonParseException.
    SimpleDateFormat sdf = new SimpleDateFormat(format);

    try {
      return sdf.parse(stringDate);
    } catch (ParseException e) {
      throw new JsonParseException("Unable to parse date: " + stringDate, e);
    }
  }

  public static GregorianCalendar deserialize(String stringDate, String format)  {
    // The parsed instant is placed in a calendar for the default time zone and locale, which is
    // cast to GregorianCalendar on return.
    Calendar cal = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat(format);
    try {
      cal.setTime(sdf.parse(stringDate));
    } catch (ParseException e) {
      throw new JsonParseException("Unable to parse: " + stringDate + " with pattern: "
                                   + format, e);
    }
    return (GregorianCalendar) cal;
  }

  /**
   * Method parses JSONArray to a List object representation.
   * If inner JSONObject is existing, then we call recursively toMap method.
   * If inner JSONArray is existing, then call again toList method recursively.
   */
  public static List<Object> toList(JSONArray array,
                                    ApexClassInnerType type) {
    List<Object> results = new ArrayList<>();
    // Uses the same one-layer peeling as toMap, and nested arrays keep this inner type.
    ApexClassInnerType innerType = ApexClassInnerType.parse(type.getGenericType());
    for (int i = 0; i < array.length(); i++) {
      Object value = array.get(i);
      if (value instanceof JSONArray)
      {
        value = toList((JSONArray)value, innerType);
      }
      else if (value instanceof JSONObject)
      {
        value = toMap((JSONObject)value, innerType);
        if (type.isMap()) {
          value = getSimpleMapForOutput((Map<String, Object>) value);
        }
      }
      // Unlike toMap, elements skip getJsonValue, so date strings and numbers inside an array stay
      // as org.json parsed them.
      results.add(value);
    }
    return results;
  }

  /**
   * Flattens a map into a list of {"key": k, "value": v} maps, so {a=1, b=2} gives two entries, in
   * HashMap iteration order.
   */
  private static List<Map<String, Object>> getSimpleMapForOutput(Map<String, Object> map)
  {
    List<Map<String, Object>> results = new ArrayList<>();

    for (Map.Entry<String, Object> entry : map.entrySet()) {
      Map<String, Object> element = new HashMap<>();
      element.put("key", entry.getKey());
      element.put("value", entry.getValue());
      results.add(element);
    }

    return results;
  }

  private String sessionId;

  private String serviceRelativePath;

  private String basePath;

  private String requestType;

  private String methodName;

  private Map<String, String> queryParameters;

  /**
   * Holds the body fields. An entry "URLParameters" is a map of Parameter1..ParameterN values for
   * the path wildcards, and it is removed before the body is serialized.
   */
  private Map<String, Object> inputData;


  private ApexRequestHeaders requestHeaders;

  private ApexClassInnerType outputType;

  /**
   * Used as the body only while inputData is null, that is, when setInputData was never called.
   */
  private String inputDataAsString;

  private ForceWSCConnection connection;

  private ReadTimeoutParams readTimeout;

  /**
   * The connection and readTimeout are fixed here; everything else is set through setters before
   * invokeApexRest.
   */
  public ApexRestInvocation(ForceWSCConnection connection, ReadTimeoutParams readTimeout) {
    this.connection = connection;
    this.readTimeout = readTimeout;
  }

  public String getServiceRelativePath() {
    return serviceRelativePath;
  }

  public void setServiceRelativePath(String serviceRelativePath) {
    this.serviceRelativePath = serviceRelativePath.substring(1);
  }

  public String getBasePath() {
    return basePath;
  }

  public void setBasePath(String basePath) {
    this.basePath = basePath;
  }

  public ApexRequestHeaders getRequestHeaders() {
    return requestHeaders;
  }

  public void setRequestHeaders(ApexRequestHeaders requestHeaders) {
    this.requestHeaders = requestHeaders;
  }

  public String getSessionId() {
    return sessionId;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public String getInputDataAsString() {
    return inputDataAsString;
  }

  public void setInputDataAsString(String inputDataAsString) {
    this.inputDataAsString = inputDataAsString;
  }

  private ApexClassInnerType getOutputType() {
    return outputType;
  }

  /**
   * Must be set before invokeApexRest, because handleJsonResponse passes it to jsonToMap, which
   * dereferences it.
   */
  public void setOutputType(final ApexClassInnerType outputType) {
    this.outputType = outputType;
  }

  private String getServiceUrl() {
    if (getServiceRelativePath() != null && getServiceRelativePath().contains("*")) {
      if (inputData != null && !inputData.isEmpty()) {
        Map<String, String> urlParameters = (Map<String, String>) (inputData.get("URLParameters"));
        if (urlParameters != null) {
          String relativePath = getServiceRelativePath();
          for (int i = 1; i <= urlParameters.size(); i++) {
            String wildCardValue = urlParameters.get("Parameter" + i);
            if (wildCardValue != null) {
              relativePath = relativePath.replaceFirst("\\*", wildCardValue);
            }
          }
          return addQueryParameters(getBasePath() + relativePath);
        }
      }
      return addQueryParameters(getBasePath() + getServiceRelativePath().replace("*", ""));
    } else {
      return addQueryParameters(getBasePath() + getServiceRelativePath());
    }
  }

  private String addQueryParameters(String resourceUrl) {
    // URI normalization removes "." and ".." segments, so "base/a/../b" becomes "base/b".
    String normalizedURL = normalizeURL(resourceUrl);
    if (queryParameters != null && !queryParameters.isEmpty()) {
      StringBuilder fullResourceUrl = new StringBuilder(normalizedURL);
      fullResourceUrl.append("?");
      for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
        fullResourceUrl.append(entry.getKey());
        fullResourceUrl.append("=");
        fullResourceUrl.append(entry.getValue());
        fullResourceUrl.append("&");
      }
      // Removes the "&" left after the last pair, so {limit=10} yields "...?limit=10"; pair order
      // follows the map's iteration.
      fullResourceUrl.deleteCharAt(fullResourceUrl.length() - 1);

      return fullResourceUrl.toString();
    }
    return normalizedURL;
  }

  private String normalizeURL(String resourceUrl) {
    String normalizedURL = "";
    try {
      normalizedURL = new URI(resourceUrl).normalize().toString();
    } catch (URISyntaxException e) {
      // On a URISyntaxException only a log entry is written, and the empty string becomes the base
      // that addQueryParameters extends.
      logger.error("Unable to normalize given url: {}", resourceUrl, e);
    }
    return normalizedURL;
  }

  public Map<String, String> getQueryParameters() {
    return queryParameters;
  }

  public void setQueryParameters(Map<String, String> queryParameters) {
    this.queryParameters = queryParameters;
  }

  public Map<String, Object> getInputData() {
    return inputData;
  }

  public void setInputData(Map<String, Object> inputData) {
    if (inputData == null) {
      // A null argument becomes an empty map, so after any call to this setter getInputDataAsJson
      // serializes this map and ignores inputDataAsString.
      this.inputData = new HashMap<>();
    } else {
      this.inputData = inputData;
    }
  }

  public String getRequestType() {
    return requestType;
  }

  public void setRequestType(String requestType) {
    this.requestType = requestType;
  }

  public String getMethodName() {
    return methodName;
  }

  public void setMethodName(String methodName) {
    this.methodName = methodName;
  }

  public Result<Map<String, Object>, Map<String, String>> invokeApexRest(boolean sendNullValues) {

    Map<String, String> headers = getHeaders();
    Map<String, String> cookies = getCookies();
    String inputBody = getInputDataAsJson(sendNullValues);
    String serviceUrl = getServiceUrl();

    // the session token must not end up in the logs
    Map<String, String> loggedHeaders = new HashMap<>(headers);
    loggedHeaders.replace("Authorization", "Bearer ****");

    logger.debug("Sending Apex Rest request to {}", serviceUrl);
    logger.debug("Using {}", requestType);
    logger.debug("Headers used are: {}", loggedHeaders);
    logger.debug("Cookies used are: {}", cookies);
    logger.debug("Request input body is: {}", inputBody);

    InputStream body = null;

    // getHttpMethod throws IllegalArgumentException for an unknown request type before anything is
    // sent. GET and DELETE never get a body, and POST, PUT and PATCH get one only when the
    // serialized input is non-empty.
    if (ApexRequestType.fromMethod(getHttpMethod()).isBodyAccepted() &&
        inputBody != null && !inputBody.isEmpty()) {
      body = new ByteArrayInputStream(inputBody.getBytes());
    }

    HttpResponse httpResponse = connection
        .send(getServiceUrl(), getHttpMethod(), body, headers, cookies, readTimeout);

    InputStream resultAsStream = Optional.ofNullable(httpResponse.getEntity())
        .map(HttpEntity::getContent)
        .orElse(null);
      String result;
    try {
      // The reply is decoded as UTF-8, whatever charset the response declares.
      result = IOUtils.toString(resultAsStream, StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new SalesforceException("Unable to deserialize objects from JSON.", e);
    }

    logger.debug("Received the following result:");
    logger.debug(result);

    Map<String, Object> map = new HashMap<>();
    try {
      // org.json parse errors surface as a ModuleException typed INVALID_RESPONSE rather than as a
      // JSONException.
      map.putAll(handleJsonResponse(result));
    } catch (JSONException e) {
      throw new ModuleException(e.getMessage(), SalesforceErrorType.INVALID_RESPONSE, e);
    }
    Result.Builder<Map<String, Object>, Map<String, String>> resultBuilder = Result.builder();
    // The output map has a single entry keyed by methodName + "Output", and the HTTP response
    // headers become the result attributes.
    return resultBuilder.output(checkMapForNullValues(map)).attributes(httpResponse.getHeaders()).build();
  }

  /**
   * Works in place, turning JSONObject.NULL into Java null in this map, in nested maps and in maps
   * held directly by lists. Lists nested in lists and null markers that are themselves list
   * elements are not visited.
   */
  private Map<String, Object> checkMapForNullValues(Map<String, Object> map) {
    map.entrySet().forEach(entry -> {
      if (entry.getValue().equals(JSONObject.NULL)) {
        entry.setValue(null);
      } else if (entry.getValue() instanceof Map) {
        this.checkMapForNullValues((Map<String, Object>) entry.getValue());
      } else if (entry.getValue() instanceof List) {
        ((List<Object>) entry.getValue()).forEach(obj -> {
          if (obj instanceof Map) {
            this.checkMapForNullValues((Map<String, Object>) obj);
          }
        });
      }
    });
    return map;
  }

  private String getInputDataAsJson(boolean sendNullValues) {
    if (inputData != null) {
      GsonBuilder gBuilder = new GsonBuilder();
      if (sendNullValues) {
        // Without this, Gson omits null-valued entries from the body.
        gBuilder.serializeNulls();
      }
      gBuilder.registerTypeAdapter(GregorianCalendar.class, new GregorianCalendarSerializer());
      gBuilder.registerTypeAdapter(Date.class, new DateSerializer());
      gBuilder.setPrettyPrinting();
      Gson gson = gBuilder.create();
      // Copies the map, so removing URLParameters, which only feeds the URL wildcards, leaves the
      // caller's inputData unchanged.
      Map<String, Object> input = new HashMap<>(inputData);
      input.remove("URLParameters");
      return gson.toJson(input);
    } else if (inputDataAsString != null && !inputDataAsString.isEmpty()) {
      return inputDataAsString;
    } else {
      return "";
    }
  }

  /**
   * Wraps the raw reply as {<methodName>Output:<reply>}, so any JSON value, even an array, becomes
   * an object jsonToMap can read. For example, methodName "getAccount" and the reply [1,2] give
   * {getAccountOutput:[1,2]}. The unquoted key relies on org.json's lenient parsing, and an empty
   * reply becomes the empty string.
   */
  public Map<String, Object> handleJsonResponse(String result) {

    StringBuilder modifiedJson = new StringBuilder();
    modifiedJson.append("{");
    modifiedJson.append(getMethodName() + "Output");
    modifiedJson.append(":");
    if (result.isEmpty()) {
      modifiedJson.append("\"\"");
    } else {
      modifiedJson.append(result);
    }
    modifiedJson.append("}");

    return jsonToMap(modifiedJson.toString(), getOutputType());
  }

  private Map<String, String> getHeaders() {

    Map<String, String> headers = new HashMap<>();
    if (getRequestHeaders() != null) {
      Map<String, String> requestHeadersHolder = getRequestHeaders().getHeaders();
      if (requestHeadersHolder != null && !requestHeadersHolder.isEmpty()) {
        headers.putAll(requestHeadersHolder);
      }
    }

    // These fixed headers are put after the caller's, so they overwrite any caller-supplied
    // Content-Type, charset, Accept-Encoding or Authorization.
    headers.put("Content-Type", "application/json");
    headers.put("charset", StandardCharsets.UTF_8.name());
    headers.put("Accept-Encoding", "application/json");
    headers.put("Authorization", "Bearer " + getSessionId());

    return headers;
  }

  private Map<String, String> getCookies() {
    if (getRequestHeaders() != null) {
      // Cookies come only from the request headers object; otherwise null is passed to the
      // connection.
      return getRequestHeaders().getCookies();
    }
    return null;
  }

  private HttpConstants.Method getHttpMethod() {
    // requestType is matched case-insensitively against HttpGet, HttpDelete, HttpPost, HttpPut and
    // HttpPatch, and any other value, null included, throws IllegalArgumentException.
    return Optional.ofNullable(ApexRequestType.fromName(requestType))
        .map(ApexRequestType::getMethod)
        .orElseThrow(() -> new IllegalArgumentException("Could not determine the the http request value!"));
  }
}
