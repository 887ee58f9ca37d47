/*
 * Resolves the output type of a native SOQL query from the query text passed as the key. It hands
 * that text to NativeQueryMetadataBuilder, which is backed by a MetadataServiceImpl built on the
 * context's connection. A new service and a new builder are made on every call.
 */
package org.mule.extension.salesforce.internal.metadata;

import org.mule.extension.salesforce.internal.metadata.util.MetadataUtil;
import org.mule.extension.salesforce.internal.metadata.util.NativeQueryMetadataBuilder;
import org.mule.extension.salesforce.internal.service.MetadataServiceImpl;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;

public class NativeSOQLMetadataResolver implements OutputTypeResolver<String> {

  @Override
  public MetadataType getOutputType(MetadataContext metadataContext, String key)
      throws MetadataResolvingException, ConnectionException {
    return new NativeQueryMetadataBuilder(new MetadataServiceImpl(MetadataUtil.extractConnection(metadataContext))).buildMetadataNativeQuery(key);
  }

  @Override
  public String getResolverName() {
    // Returns the simple class name, while several sibling resolvers return the fully qualified
    // name.
    return NativeSOQLMetadataResolver.class.getSimpleName();
  }

  @Override
  public String getCategoryName() {
    return "SObjectMetadataCategory";
  }
}
