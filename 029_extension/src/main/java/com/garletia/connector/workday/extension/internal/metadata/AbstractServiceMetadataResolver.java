/*
 * Serves three metadata roles for one service's operations: listing operation keys, then giving
 * the request body type and the response type for the key picked. Each call builds a new
 * WorkdayMetadataRetriever from the stored service name, so nothing carries between calls, and
 * keys, input and output all come from the same service.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

import java.util.Set;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;
import org.mule.runtime.api.metadata.resolving.TypeKeysResolver;

/**
 * Keys, body and output types of one service's operations, read from that service's WSDL. One
 * subclass per service fixes the service.
 */
public abstract class AbstractServiceMetadataResolver
    implements TypeKeysResolver, InputTypeResolver<String>, OutputTypeResolver<String> {

  private final String serviceName;

  protected AbstractServiceMetadataResolver(ApiVersionServiceType serviceType) {
    this.serviceName = serviceType.getServiceName();
  }

  @Override
  public Set<MetadataKey> getKeys(MetadataContext context) throws ConnectionException {
    // The keys returned here are the operation strings the runtime later passes to
    // getInputMetadata and getOutputType.
    return new WorkdayMetadataRetriever(serviceName).getKeys(context);
  }

  @Override
  public MetadataType getInputMetadata(MetadataContext context, String operation) throws ConnectionException {
    return new WorkdayMetadataRetriever(serviceName).getInputMetadata(context, operation);
  }

  @Override
  public MetadataType getOutputType(MetadataContext context, String operation) throws ConnectionException {
    return new WorkdayMetadataRetriever(serviceName).getOutputMetadata(context, operation);
  }

  @Override
  public String getCategoryName() {
    return serviceName;
  }

  @Override
  public String getResolverName() {
    // Takes the subclass's simple name, so each service's resolver is named apart while the
    // category stays the service name.
    return getClass().getSimpleName();
  }
}
