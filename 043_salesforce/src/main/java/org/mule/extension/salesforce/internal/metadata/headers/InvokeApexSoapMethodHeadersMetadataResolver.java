/*
 * Gives the input type for Apex SOAP method headers by loading a fixed JSON schema from the
 * classpath path in SCHEMA_FILE, and reports a fixed category and a resolver name.
 */
package org.mule.extension.salesforce.internal.metadata.headers;

import org.mule.extension.salesforce.internal.metadata.util.MetadataUtil;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;

public class InvokeApexSoapMethodHeadersMetadataResolver implements InputTypeResolver<Object> {

  private static final String SCHEMA_FILE = "metadata/invokeApexSoapMethodHeaders.json";
  private static final String CATEGORY_NAME = "ApexSoapMetadataCategory";

  @Override
  public String getResolverName() {
    // The name is the fully qualified class name, so moving or renaming the class changes the name
    // this resolver reports.
    return InvokeApexSoapMethodHeadersMetadataResolver.class.getName();
  }

  @Override
  public String getCategoryName() {
    return CATEGORY_NAME;
  }

  @Override
  public MetadataType getInputMetadata(MetadataContext metadataContext, Object key) throws MetadataResolvingException {
    // The metadata key and context are ignored, so every key resolves to the same type built from
    // the same schema file.
    return MetadataUtil.getTypeFromJsonSchema(SCHEMA_FILE);
  }
}
