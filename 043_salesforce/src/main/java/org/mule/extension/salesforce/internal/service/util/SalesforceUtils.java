package org.mule.extension.salesforce.internal.service.util;

import static java.util.concurrent.TimeUnit.SECONDS;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.metadata.DescribeGlobalResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;
import org.mule.extension.salesforce.internal.metadata.util.converter.FieldValueConverterService;
import org.mule.extension.salesforce.internal.metadata.util.converter.FieldValueConverterServiceFactory;
import org.mule.extension.salesforce.internal.metadata.util.converter.ValueConverterFactory;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.CoreService;
import org.mule.extension.salesforce.internal.service.MetadataService;
import org.mule.extension.salesforce.internal.service.apex.rest.ApexClassInnerType;
import org.mule.extension.salesforce.internal.service.apex.rest.ApexClassType;
import org.mule.runtime.api.tls.TlsContextFactory;

import com.sforce.async.BulkConnection;
import com.sforce.soap.metadata.MetadataConnection;
import com.sforce.soap.partner.PartnerConnection;
import com.sforce.soap.partner.fault.ExceptionCode;
import com.sforce.soap.partner.sobject.SObject;
import com.sforce.ws.bind.XmlObject;

/**
 * Helpers shared by the services, the connection and the metadata resolvers: record conversion between the web-service
 * objects and maps, SOQL parameter substitution, endpoint arithmetic, SOAP headers and log-friendly serialization.
 */
public final class SalesforceUtils {

  private static final ConnectorLogger logger = ConnectorLoggerImpl.newInstance(SalesforceUtils.class);

  /** How many child-relationship levels the record converters look into. */
  private static final int MAX_DEPTH_FOR_FINDING_CONVERTERS = 1;

  /** Port on which an organization accepts mutual-TLS connections. */
  private static final int MUTUAL_TLS_PORT = 8443;

  private static final Pattern PLACEHOLDER = Pattern.compile(":([A-Za-z_][A-Za-z0-9_]*)");

  /** Apex primitive type names, keyed by name, with the Java type the metadata resolvers give them. */
  public static final Map<String, String> apexPrimitives;

  static {
    Map<String, String> primitives = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    primitives.put("Blob", "String");
    primitives.put("Boolean", "Boolean");
    primitives.put("Date", "Date");
    primitives.put("Datetime", "DateTime");
    primitives.put("Decimal", "Number");
    primitives.put("Double", "Number");
    primitives.put("ID", "String");
    primitives.put("Integer", "Number");
    primitives.put("Long", "Number");
    primitives.put("Object", "Object");
    primitives.put("String", "String");
    primitives.put("Time", "Time");
    apexPrimitives = Collections.unmodifiableMap(primitives);
  }

  private SalesforceUtils() {}

  /**
   * Scheme, host and port of an endpoint: "https://na1.salesforce.com/services/Soap/u/66.0/00D" gives
   * "https://na1.salesforce.com".
   */
  public static String computeBaseUrl(String endpoint) {
    URI uri = URI.create(endpoint);
    return uri.getScheme() + "://" + uri.getRawAuthority();
  }

  /** The same endpoint on the port where the organization accepts client certificates. */
  public static String buildMutualTLSEndpoint(String endpoint) {
    URI uri = URI.create(endpoint);
    StringBuilder sb = new StringBuilder(uri.getScheme()).append("://").append(uri.getHost()).append(':').append(MUTUAL_TLS_PORT);
    if (uri.getRawPath() != null) {
      sb.append(uri.getRawPath());
    }
    if (uri.getRawQuery() != null) {
      sb.append('?').append(uri.getRawQuery());
    }
    return sb.toString();
  }

  /** Keeps the first and last four characters of a session id, enough to tell sessions apart in a log. */
  public static String maskSessionId(String sessionId) {
    if (sessionId == null) {
      return null;
    }
    if (sessionId.length() <= 8) {
      return "****";
    }
    return sessionId.substring(0, 4) + "****" + sessionId.substring(sessionId.length() - 4);
  }

  public static String serializeListOfMapsForLogging(List<Map<String, Object>> list) {
    return list == null ? "null" : list.stream().map(String::valueOf).collect(Collectors.joining(", ", "[", "]"));
  }

  public static String serializeListOfStringsForLogging(List<String> list) {
    return list == null ? "null" : String.join(", ", list);
  }

  public static String serializeListOfObjectsForLogging(List<?> list) {
    return list == null ? "null" : list.stream().map(String::valueOf).collect(Collectors.joining(", ", "[", "]"));
  }

  /**
   * Replaces each ":name" of the query with the value of parameter "name"; a name with no parameter stays as it is.
   * With escaping on, quotes and backslashes of the values are escaped so that a value cannot end a string literal.
   */
  public static String replacePlaceholders(String query, Map<String, String> parameters, boolean escapeSpecialCharacters) {
    if (parameters == null || parameters.isEmpty()) {
      return query;
    }
    Matcher matcher = PLACEHOLDER.matcher(query);
    StringBuffer sb = new StringBuffer();
    while (matcher.find()) {
      String name = matcher.group(1);
      if (parameters.containsKey(name)) {
        String value = String.valueOf(parameters.get(name));
        if (escapeSpecialCharacters) {
          value = value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
        }
        matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
      } else {
        matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group()));
      }
    }
    matcher.appendTail(sb);
    return sb.toString();
  }

  public static List<Map<String, Object>> convertSObjectsToListOfMap(SObject[] sObjects, SalesforceConnection connection) {
    return convertSObjectsToListOfMap(sObjects, connection, Collections.emptyMap(), new ReadTimeoutParams(0, SECONDS));
  }

  /**
   * Converts records to maps, each field value converted after the field's described type (numbers, dates, booleans,
   * nested relationships).
   */
  public static List<Map<String, Object>> convertSObjectsToListOfMap(SObject[] sObjects, SalesforceConnection connection,
                                                                      Map<String, Object> requestHeaders,
                                                                      ReadTimeoutParams readTimeout) {
    List<Map<String, Object>> result = new ArrayList<>();
    if (sObjects == null) {
      return result;
    }
    FieldValueConverterServiceFactory factory =
        new FieldValueConverterServiceFactory(new ValueConverterFactory(), connection.getMetadataService(), new HashMap<>(),
                                              MAX_DEPTH_FOR_FINDING_CONVERTERS, new HashMap<>());
    for (SObject sObject : sObjects) {
      if (sObject != null) {
        FieldValueConverterService converter = factory.create(sObject.getType());
        result.add(toMap(sObject, converter, connection, requestHeaders, readTimeout));
      }
    }
    return result;
  }

  public static Map<String, Object> toMap(XmlObject xmlObject, FieldValueConverterService fieldValueConverterService) {
    return toMap(xmlObject, fieldValueConverterService, null, null, null);
  }

  /**
   * Converts one web-service object to a map: its type, and each child converted by the service; a child with children
   * of its own becomes a nested map, and a nested query result becomes the list of its records.
   */
  public static Map<String, Object> toMap(XmlObject xmlObject, FieldValueConverterService fieldValueConverterService,
                                          SalesforceConnection connection, Map<String, Object> requestHeaders,
                                          ReadTimeoutParams readTimeout) {
    Map<String, Object> result = new LinkedHashMap<>();
    Object typeField = xmlObject.getField("type");
    String type = typeField != null ? String.valueOf(typeField) : null;
    Iterator<XmlObject> children = xmlObject.getChildren();
    while (children.hasNext()) {
      XmlObject child = children.next();
      String name = child.getName().getLocalPart();
      Object value;
      if (child.hasChildren() && isQueryResult(child)) {
        value = toListOfMaps(child, fieldValueConverterService, connection, requestHeaders, readTimeout);
      } else if (child.hasChildren()) {
        value = connection != null
            ? fieldValueConverterService.convertValueForField(type, name, child, connection, requestHeaders, readTimeout)
            : fieldValueConverterService.convertValueForField(type, name, child);
      } else {
        value = connection != null
            ? fieldValueConverterService.convertValueForField(type, name, child.getValue(), connection, requestHeaders,
                                                              readTimeout)
            : fieldValueConverterService.convertValueForField(type, name, child.getValue());
      }
      // The web service sends the Id twice, once empty when it was not selected: keep a value already found.
      if (value != null || !result.containsKey(name)) {
        result.put(name, value);
      }
    }
    return result;
  }

  private static boolean isQueryResult(XmlObject xmlObject) {
    return xmlObject.getXmlType() != null && "QueryResult".equals(xmlObject.getXmlType().getLocalPart());
  }

  private static List<Map<String, Object>> toListOfMaps(XmlObject queryResult, FieldValueConverterService service,
                                                        SalesforceConnection connection, Map<String, Object> requestHeaders,
                                                        ReadTimeoutParams readTimeout) {
    List<Map<String, Object>> records = new ArrayList<>();
    Iterator<XmlObject> children = queryResult.getChildren("records");
    while (children.hasNext()) {
      records.add(toMap(children.next(), service, connection, requestHeaders, readTimeout));
    }
    return records;
  }

  /**
   * Bean properties of an object as a map: each readable property but the class; nested objects stay as they are.
   */
  public static Map<String, Object> objectToMap(Object object) throws IllegalAccessException {
    Map<String, Object> result = new LinkedHashMap<>();
    try {
      BeanInfo beanInfo = Introspector.getBeanInfo(object.getClass(), Object.class);
      for (PropertyDescriptor descriptor : beanInfo.getPropertyDescriptors()) {
        Method getter = descriptor.getReadMethod();
        if (getter != null) {
          result.put(descriptor.getName(), getter.invoke(object));
        }
      }
    } catch (IntrospectionException | InvocationTargetException e) {
      IllegalAccessException exception = new IllegalAccessException(e.getMessage());
      exception.initCause(e);
      throw exception;
    }
    return result;
  }

  /** Records given as maps, as bulk objects: a nested map becomes a reference to a nested object. */
  public static com.sforce.async.SObject[] toAsyncSObjectList(List<Map<String, Object>> objects, int maxDepth) {
    com.sforce.async.SObject[] result = new com.sforce.async.SObject[objects.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = toAsyncSObject(objects.get(i), maxDepth);
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  private static com.sforce.async.SObject toAsyncSObject(Map<String, Object> object, int maxDepth) {
    com.sforce.async.SObject sObject = new com.sforce.async.SObject(maxDepth);
    for (Map.Entry<String, Object> entry : object.entrySet()) {
      Object value = entry.getValue();
      if (value instanceof Map) {
        sObject.setFieldReference(entry.getKey(), toAsyncSObject((Map<String, Object>) value, maxDepth));
      } else {
        sObject.setField(entry.getKey(), value == null ? null : String.valueOf(value));
      }
    }
    return sObject;
  }

  /** Names of all the SObject types of the organization, each mapped to itself. */
  public static Map<String, String> getMapOfSObjectTypes(MetadataService metadataService) {
    DescribeGlobalResult describeGlobalResult =
        metadataService.describeGlobal(Collections.emptyMap(), new ReadTimeoutParams(0, SECONDS));
    Map<String, String> result = new HashMap<>();
    for (DescribeGlobalResult.DescribeGlobalSObjectResult sObject : describeGlobalResult.getSobjects()) {
      result.put(sObject.getName(), sObject.getName());
    }
    return result;
  }

  /**
   * Id, Name and Body of the Apex classes of the given names, or of all of them when fetchAll is set or no name is
   * given.
   */
  public static List<Map<String, Object>> getApexClassesData(CoreService coreService, Collection<String> classNames,
                                                             boolean fetchAll) {
    StringBuilder query = new StringBuilder("SELECT Id, Name, Body FROM ApexClass");
    if (!fetchAll && classNames != null && !classNames.isEmpty()) {
      query.append(" WHERE Name IN (")
          .append(classNames.stream().map(name -> "'" + name.replace("'", "\\'") + "'").collect(Collectors.joining(", ")))
          .append(')');
    } else if (!fetchAll) {
      return new ArrayList<>();
    }
    return coreService.nonPaginatedQuery(query.toString(), Collections.emptyMap(), Collections.emptyMap(),
                                         new ReadTimeoutParams(0, SECONDS));
  }

  /**
   * Reads back the key id of an Apex REST method, "Class||method^resourceUrl^HttpMethod^OutputType^Type1 p1, Type2 p2",
   * as the resolver writes it.
   */
  public static ApexClassType convertApexRestMetadataKeyIdToApexClassType(String keyId) {
    int separator = keyId.indexOf("||");
    ApexClassType apexClassType = new ApexClassType();
    apexClassType.setName(keyId.substring(0, separator));
    String[] parts = keyId.substring(separator + 2).split("\\^", -1);
    String methodName = parts[0];
    apexClassType.setResourceUrl(parts.length > 1 ? parts[1] : null);
    apexClassType.getMethodNames().add(methodName);
    apexClassType.getMethodRequestTypes().put(methodName, parts.length > 2 ? parts[2] : null);
    if (parts.length > 3) {
      apexClassType.getMethodOutputType().put(methodName, ApexClassInnerType.parse(parts[3]));
    }
    Map<String, String> inputTypes = new LinkedHashMap<>();
    if (parts.length > 4) {
      for (String parameter : splitTopLevel(parts[4])) {
        String trimmed = parameter.trim();
        int space = trimmed.lastIndexOf(' ');
        if (space > 0) {
          inputTypes.put(trimmed.substring(space + 1), trimmed.substring(0, space).trim());
        }
      }
    }
    apexClassType.getMethodInputTypes().put(methodName, inputTypes);
    return apexClassType;
  }

  /** Splits on the commas that are not inside generic brackets. */
  private static List<String> splitTopLevel(String text) {
    List<String> result = new ArrayList<>();
    int depth = 0;
    int start = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '<') {
        depth++;
      } else if (c == '>') {
        depth--;
      } else if (c == ',' && depth == 0) {
        result.add(text.substring(start, i));
        start = i + 1;
      }
    }
    if (start < text.length()) {
      result.add(text.substring(start));
    }
    return result;
  }

  public static URI createTempDir(String prefix) throws IOException {
    return Files.createTempDirectory(prefix).toUri();
  }

  /** The SSL context of the TLS configuration, or the JVM's default one when there is none. */
  public static SSLContext getSslContext(TlsContextFactory tlsContextFactory) {
    try {
      return tlsContextFactory != null ? tlsContextFactory.createSslContext() : SSLContext.getDefault();
    } catch (KeyManagementException | NoSuchAlgorithmException e) {
      throw new SalesforceException("Unable to create the SSL context", e);
    }
  }

  /** Error type that a Salesforce exception code is raised as. */
  public static SalesforceErrorType getSalesforceErrorTypeFromExceptionCode(ExceptionCode exceptionCode) {
    if (exceptionCode == null) {
      return SalesforceErrorType.INVALID_INPUT;
    }
    switch (exceptionCode) {
      case INVALID_SESSION_ID:
      case SERVER_UNAVAILABLE:
        return SalesforceErrorType.CONNECTIVITY;
      case REQUEST_LIMIT_EXCEEDED:
      case EXCEEDED_ID_LIMIT:
      case LIMIT_EXCEEDED:
        return SalesforceErrorType.LIMIT_EXCEEDED;
      case INSUFFICIENT_ACCESS:
        return SalesforceErrorType.INSUFFICIENT_PERMISSIONS;
      case API_DISABLED_FOR_ORG:
      case FUNCTIONALITY_NOT_ENABLED:
      case API_CURRENTLY_DISABLED:
        return SalesforceErrorType.OPERATION_NOT_SUPPORTED;
      case MUTUAL_AUTHENTICATION_FAILED:
        return SalesforceErrorType.MUTUAL_AUTHENTICATION_FAILED;
      case QUERY_TIMEOUT:
        return SalesforceErrorType.TIMEOUT;
      default:
        return SalesforceErrorType.INVALID_INPUT;
    }
  }

  public static void addHeadersToPartnerConnection(PartnerConnection partnerConnection, Map<String, Object> headers) {
    addHeadersBySetters(partnerConnection, headers);
  }

  public static void addHeadersToMetadataConnection(MetadataConnection metadataConnection, Map<String, Object> headers) {
    addHeadersBySetters(metadataConnection, headers);
  }

  public static void addHeadersToBulkConnection(BulkConnection bulkConnection, Map<String, Object> headers) {
    if (headers != null) {
      headers.forEach((name, value) -> bulkConnection.addHeader(name, String.valueOf(value)));
    }
  }

  /**
   * Sets each header through the connection's setter of the same name: "AllOrNoneHeader" with true, or with a map of
   * its fields ({allOrNone=true}) given in the setter's parameter order.
   */
  private static void addHeadersBySetters(Object connection, Map<String, Object> headers) {
    if (headers == null) {
      return;
    }
    for (Map.Entry<String, Object> header : headers.entrySet()) {
      List<Object> values = header.getValue() instanceof Map ? new ArrayList<>(((Map<?, ?>) header.getValue()).values())
          : Collections.singletonList(header.getValue());
      Method setter = findSetter(connection.getClass(), header.getKey(), values.size());
      if (setter == null) {
        logger.warn("set request header", "There is no header named " + header.getKey(), "The header is ignored");
        continue;
      }
      try {
        Object[] args = new Object[values.size()];
        for (int i = 0; i < args.length; i++) {
          args[i] = convert(values.get(i), setter.getParameterTypes()[i]);
        }
        setter.invoke(connection, args);
      } catch (ReflectiveOperationException | IllegalArgumentException e) {
        logger.warn("set request header", "The value of " + header.getKey() + " does not fit", "The header is ignored", e);
      }
    }
  }

  private static Method findSetter(Class<?> type, String headerName, int arity) {
    String name = "set" + headerName;
    for (Method method : type.getMethods()) {
      if (method.getName().equalsIgnoreCase(name) && method.getParameterCount() == arity) {
        return method;
      }
    }
    return null;
  }

  private static Object convert(Object value, Class<?> target) {
    if (value == null || target.isInstance(value)) {
      return value;
    }
    String text = String.valueOf(value);
    if (target == boolean.class || target == Boolean.class) {
      return Boolean.valueOf(text);
    }
    if (target == int.class || target == Integer.class) {
      return Integer.valueOf(text);
    }
    if (target == String.class) {
      return text;
    }
    throw new IllegalArgumentException("Unsupported header value type " + target.getName());
  }
}
