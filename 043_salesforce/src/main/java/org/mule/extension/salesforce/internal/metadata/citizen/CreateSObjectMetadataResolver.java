/*
 * Supplies the input type for creating an object by passing the selected object key straight to a
 * shared helper that builds the type. The resolver holds no state and adds no checks of its own.
 */
package org.mule.extension.salesforce.internal.metadata.citizen;

import org.mule.extension.salesforce.internal.metadata.util.MetadataUtil;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;

/**
 * Resolves metadata for SOBject creation. Resolves the input types for the key provided.
 */
public class CreateSObjectMetadataResolver implements InputTypeResolver<String> {

  /**
   * The string equals the creatable-object key resolver's category, which groups this input
   * resolver with that key list.
   */
  public String getCategoryName() {
    return "SObjectCreatableMetadataResolver";
  }

  public String getResolverName() {
    return this.getClass().getName();
  }

  @Override
  public MetadataType getInputMetadata(MetadataContext metadataContext, String metadataKey)
      throws MetadataResolvingException, ConnectionException {
    return MetadataUtil.buildInputMetadataForCreateSObject(metadataContext, metadataKey);
  }
}
