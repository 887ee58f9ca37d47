/*
 * Supplies the input type for operations on an existing object by handing the object key and the
 * field name Id to a shared helper that builds the type. The resolver keeps no state.
 */
package org.mule.extension.salesforce.internal.metadata.citizen;

import org.mule.extension.salesforce.internal.metadata.util.MetadataUtil;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;

/**
 * Resolves metadata for an SOBject that requires an id field in the payload.
 */
public class SObjectWithRequiredIdMetadataResolver implements InputTypeResolver<String> {

  /**
   * Field name passed to the helper as the identifier field for every key.
   */
  public final static String IDENTIFIER = "Id";

  public String getCategoryName() {
    // Reuses the updatable-object resolver's category constant, which groups this resolver with
    // the updatable key list.
    return SObjectUpdatableMetadataResolver.SOBJECT_METADATA_CATEGORY;
  }

  public String getResolverName() {
    return this.getClass().getName();
  }

  @Override
  public MetadataType getInputMetadata(MetadataContext metadataContext, String metadataKey)
      throws MetadataResolvingException, ConnectionException {
    return MetadataUtil.buildInputMetadataWithRequiredIdForSObject(metadataContext, metadataKey, IDENTIFIER);
  }
}
