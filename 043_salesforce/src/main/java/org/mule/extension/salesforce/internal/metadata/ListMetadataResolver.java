/*
 * Offers Salesforce metadata entity types as keys for list-metadata operations, taken from the
 * connector's own MetadataType enum without contacting the org. Input and output types both come
 * from MetadataUtil.getMetadataType, called with the chosen key and this resolver class.
 */
package org.mule.extension.salesforce.internal.metadata;

import com.sforce.soap.metadata.Metadata;

import java.util.HashSet;
import java.util.Set;

import org.mule.extension.salesforce.internal.metadata.util.MetadataUtil;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeyBuilder;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;
import org.mule.runtime.api.metadata.resolving.TypeKeysResolver;

public class ListMetadataResolver
    implements InputTypeResolver<String>, TypeKeysResolver, OutputTypeResolver<String> {

  @Override
  public MetadataType getOutputType(MetadataContext metadataContext, String metadataKey) {
    return MetadataUtil.getMetadataType(metadataKey, this.getClass());
  }

  @Override
  public Set<MetadataKey> getKeys(MetadataContext metadataContext) {
    Set<MetadataKey> results = new HashSet<>();

    // The enum is written fully qualified because the imported MetadataType is the Mule type model
    // class.
    for (org.mule.extension.salesforce.internal.service.soap.MetadataType metadataEntity : org.mule.extension.salesforce.internal.service.soap.MetadataType
        .values()) {
      // An entry qualifies when its entity class is a subtype of the SOAP Metadata class, or when
      // it is Settings, and then only if it is also flagged for display in list metadata.
      if (Metadata.class.isAssignableFrom(metadataEntity.getMetadataEntityClass())
          || metadataEntity == org.mule.extension.salesforce.internal.service.soap.MetadataType.Settings) {
        if (metadataEntity.isDisplayForListMetadata()) {
          // The enum constant name is the key id, and the label is the display name followed by
          // that constant in brackets. A constant CustomObject with display name "Custom Object"
          // shows as "Custom Object (CustomObject)".
          String displayName = metadataEntity.getDisplayName() + " (" + metadataEntity.name() + ")";
          String metadataKeyId = metadataEntity.name();
          results.add(MetadataKeyBuilder.newKey(metadataKeyId).withDisplayName(displayName).build());
        }
      }
    }
    return results;
  }

  @Override
  public String getResolverName() {
    return ListMetadataResolver.class.getName();
  }

  @Override
  public MetadataType getInputMetadata(MetadataContext metadataContext, String metadataKey)
      throws MetadataResolvingException, ConnectionException {
    return MetadataUtil.getMetadataType(metadataKey, this.getClass());
  }

  @Override
  public String getCategoryName() {
    return "ListMetadataCategory";
  }
}
