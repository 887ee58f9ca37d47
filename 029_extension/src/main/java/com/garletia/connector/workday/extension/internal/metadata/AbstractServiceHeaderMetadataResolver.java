/*
 * Each lookup builds a new WorkdayMetadataRetriever for the stored service name and asks it for
 * the header type of the given operation key, so no retriever state is kept between calls.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;

/**
 * Header type of one service's operations, read from that service's WSDL. Shares the category of
 * the service's body resolver.
 */
public abstract class AbstractServiceHeaderMetadataResolver implements InputTypeResolver<String> {

  /**
   * Only the service name is kept, not the enum constant that supplied it.
   */
  private final String serviceName;

  protected AbstractServiceHeaderMetadataResolver(ApiVersionServiceType serviceType) {
    this.serviceName = serviceType.getServiceName();
  }

  @Override
  public MetadataType getInputMetadata(MetadataContext context, String operation)
      throws ConnectionException, MetadataResolvingException {
    return new WorkdayMetadataRetriever(serviceName).getInputHeadersMetadata(context, operation);
  }

  @Override
  public String getCategoryName() {
    return serviceName;
  }

  @Override
  public String getResolverName() {
    // Uses the runtime class's simple name, so each subclass reports its own resolver name, such
    // as AbsenceManagementHeaderMetadataResolver, while sharing the service's category.
    return getClass().getSimpleName();
  }
}
