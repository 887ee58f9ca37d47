/*
 * Reads SOAP operation metadata from a WSDL. The WSDL's location is looked up by the service name
 * given at construction, in the definitions map of the context's WorkdayConnection. Every public
 * method first resolves that path through the connection, then parses the WSDL again. It then
 * returns operation names, the input or output body type, or a reshaped input header type. Nothing
 * is cached between calls, so every call repeats the connection lookup and the parse.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import static java.util.stream.Collectors.toSet;
import static org.mule.runtime.api.metadata.MetadataKeyBuilder.newKey;
import static org.mule.runtime.api.metadata.resolving.FailureCode.RESOURCE_UNAVAILABLE;

import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;

import java.util.Map;
import java.util.Set;

import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultObjectType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.wsdl.parser.WsdlParser;
import org.mule.wsdl.parser.model.WsdlModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkdayMetadataRetriever {

  private static final Logger logger = LoggerFactory.getLogger(WorkdayMetadataRetriever.class);

  private final String service;

  public WorkdayMetadataRetriever(String service) {
    this.service = service;
  }

  /**
   * Each key is named after one operation in the parsed WSDL.
   */
  public Set<MetadataKey> getKeys(MetadataContext context) throws ConnectionException {
    return getWsdlModel(getWsdlPath(context, service)).getOperationList().stream()
        .map(key -> newKey(key.getName()).build()).collect(toSet());
  }

  /**
   * The WSDL header type wraps a "headers" object that holds a "header" field. This builds a new
   * XML object whose "headers" field points straight at the "header" value, which removes one
   * level of nesting. If either field is missing, it throws MetadataResolvingException with
   * RESOURCE_UNAVAILABLE.
   */
  public MetadataType getInputHeadersMetadata(MetadataContext context, String operation)
      throws ConnectionException, MetadataResolvingException {
    final DefaultObjectType defaultObjectType = (DefaultObjectType) getWsdlModel(getWsdlPath(context, service))
        .getOperation(operation).getInputType()
        .getHeaders();
    final ObjectFieldType headersObjectFieldType =
        defaultObjectType.getFieldByName("headers")
            .orElseThrow(() -> new MetadataResolvingException("Illegal state - No metadata for the first field.",
                                                              RESOURCE_UNAVAILABLE));
    final DefaultObjectType headersValue = (DefaultObjectType) headersObjectFieldType.getValue();
    final ObjectFieldType headerObjectFieldType =
        headersValue.getFieldByName("header")
            .orElseThrow(() -> new MetadataResolvingException("Illegal state - No metadata for the first field.",
                                                              RESOURCE_UNAVAILABLE));
    final ObjectTypeBuilder objectBuilder = context.getTypeBuilder().withFormat(MetadataFormat.XML).objectType();
    objectBuilder.addField().key("headers").value(headerObjectFieldType.getValue());
    return objectBuilder.build();
  }

  public MetadataType getInputMetadata(MetadataContext context, String operation) throws ConnectionException {
    return getWsdlModel(getWsdlPath(context, service)).getOperation(operation).getInputType().getBody();
  }

  public MetadataType getOutputMetadata(MetadataContext context, String operation) throws ConnectionException {
    return getWsdlModel(getWsdlPath(context, service)).getOperation(operation).getOutputType().getBody();
  }

  /**
   * If the context has no connection, this throws ConnectionException. The connection is cast to
   * WorkdayConnection, so any other connection type fails with ClassCastException.
   */
  private Map<String, String> getDefinitions(MetadataContext context) throws ConnectionException {
    return context.getConnection()
        .map(con -> (WorkdayConnection) con)
        .orElseThrow(() -> new ConnectionException("Unable to acquire a connection for metadata resolution"))
        .getWsdlDefinitions();
  }

  /**
   * For a service name that is not in the map, Map.get returns null, and that null is passed on as
   * the WSDL path.
   */
  private String getWsdlPath(MetadataContext context, String service) throws ConnectionException {
    return getDefinitions(context).get(service);
  }

  private WsdlModel getWsdlModel(String wsdlPath) {
    logger.debug("Fetching {} WsdlModel.", wsdlPath);
    // Parses the WSDL at the given path as UTF-8 on every call.
    return WsdlParser.Companion.parse(wsdlPath, "UTF-8");
  }
}
